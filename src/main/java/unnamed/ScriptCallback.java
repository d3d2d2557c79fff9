/*
 * Receives a named call from a running script, together with the argument object it uses to read
 * parameters and return values.
 */
package unnamed;

public interface ScriptCallback {
  public void callApi(ApiArgs api, String method);
}

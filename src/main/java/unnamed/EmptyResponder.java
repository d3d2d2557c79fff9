/*
 * A ScriptCallback whose constructor and callApi both do nothing at all.
 */
package unnamed;

public class EmptyResponder implements ScriptCallback
{
    public ApiArgs callerArgs;
    public ApiArgs scriptArgs;

    public EmptyResponder()
    {
    }

    public void callApi(ApiArgs args, String apiName)
    {
    }
}

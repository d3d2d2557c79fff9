package phone;

/**
 * STAND-IN for the phone's SMS sending (the operator that bills a paid SMS). There is no operator
 * here: send() takes the message and the target number, sends nothing and answers unpaid. Only a
 * test's own call to answerPaid(true) makes it answer paid. Not part of the game.
 */
public class SmsSender
{
  private static boolean paid = false;

  /** Answers true when the message counts as sent and paid; here false unless a test set it. */
  public static boolean send(String message, String target)
  {
    return paid;
  }

  /** For tests only: the answer that send() gives from now on. */
  public static void answerPaid(boolean answer)
  {
    paid = answer;
  }
}

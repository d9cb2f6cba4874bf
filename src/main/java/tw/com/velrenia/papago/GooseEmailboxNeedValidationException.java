package tw.com.velrenia.papago;

/**
 * Checked exception carrying only a message; callers must catch or declare it.
 */
@SuppressWarnings("serial")
public class GooseEmailboxNeedValidationException extends Exception
{
  public GooseEmailboxNeedValidationException(String message)
  {
    super(message);
  }
}

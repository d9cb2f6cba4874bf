/*
 * Checked exception that carries only a message, used to report a network failure.
 */
package tw.com.velrenia.papago;

@SuppressWarnings("serial")
public class NetworkFailureException extends Exception
{
  public NetworkFailureException(String message)
  {
    super(message);
  }
}

/*
 * Checked exception that carries only a message, used to signal that connectivity is missing.
 */
package tw.com.velrenia.papago;

@SuppressWarnings("serial")
public class ConnectivityNotAvailableException extends Exception
{
  public ConnectivityNotAvailableException(String message)
  {
    super(message);
  }
}

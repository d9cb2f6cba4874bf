/*
 * Checked exception that carries only a message, used when media is not available.
 */
package tw.com.velrenia.papago;

@SuppressWarnings("serial")
public class MediaNotAvailableException extends Exception
{
  public MediaNotAvailableException(String message)
  {
    super(message);
  }
}

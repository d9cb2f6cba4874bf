/*
 * Checked exception that carries only a message, used to report a failed database update.
 */
package tw.com.velrenia.papago;

@SuppressWarnings("serial")
public class DbUpdateException extends Exception
{
  public DbUpdateException(String message)
  {
    super(message);
  }
}

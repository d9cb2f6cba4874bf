/*
 * Checked exception that carries only a message, used to report a database integrity problem.
 */
package tw.com.velrenia.papago;

@SuppressWarnings("serial")
public class DbIntegrityException extends Exception
{
  public DbIntegrityException(String message)
  {
    super(message);
  }
}

/*
 * Checked exception that carries a message and, optionally, the required and available storage
 * sizes.
 */
package tw.com.velrenia.papago;

@SuppressWarnings("serial")
public class InsufficientStorageSpaceException extends Exception
{
  private final long _requiredSize;
  private final long _availableSize;
  
  /**
   * With this constructor, both sizes read as 0.
   */
  public InsufficientStorageSpaceException(String message)
  {
    super(message);
    
    _requiredSize = 0L;
    _availableSize = 0L;
  }
  
  public InsufficientStorageSpaceException(String message, long requiredSize, long availableSize)
  {
    super(message);
    
    _requiredSize = requiredSize;
    _availableSize = availableSize;
  }
  
  public long getRequiredSize()
  {
    return _requiredSize;
  }
  
  public long getAvailableSize()
  {
    return _availableSize;
  }
}

/*
 * Checked exception declared by the mapper and by TypeAdapter methods for mapping failures,
 * usually wrapping the JSONException or reflection error behind them.
 */
package com.unionpay.emopsdk.emop.json;

public class MappingException extends Exception {
	private static final long serialVersionUID = 3072179872737678280L;

	public MappingException(String message)
    {
      super(message);
    }
  
    public MappingException(String message, Throwable cause)
    {
      super(message, cause);
    }
  
    public MappingException(Throwable cause)
    {
      super(cause);
    }
}

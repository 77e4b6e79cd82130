/* Stand-in for the tray library's TrayIconException. */
package jeans.trayicon;

public class TrayIconException extends Exception
{
	public TrayIconException(String message)
	{
		super(message);
	}
}

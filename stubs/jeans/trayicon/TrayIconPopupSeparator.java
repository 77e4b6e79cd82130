/* Stand-in for the tray library's TrayIconPopupSeparator; AWT draws an item labelled "-" as a line. */
package jeans.trayicon;

import java.awt.MenuItem;

public class TrayIconPopupSeparator extends MenuItem
{
	public TrayIconPopupSeparator()
	{
		super("-");
	}
}

/* Stand-in for the tray library's TrayIconPopupSimpleItem; the '&' before a shortcut letter is not shown. */
package jeans.trayicon;

import java.awt.MenuItem;

public class TrayIconPopupSimpleItem extends MenuItem
{
	public TrayIconPopupSimpleItem(String label)
	{
		super(label.replace("&", ""));
	}
}

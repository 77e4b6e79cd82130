/* Stand-in for the tray library's TrayIconPopup: the menu that a right-click on the icon opens. */
package jeans.trayicon;

import java.awt.MenuItem;
import java.awt.PopupMenu;

public class TrayIconPopup extends PopupMenu
{
	public void addMenuItem(MenuItem item)
	{
		add(item);
	}
}

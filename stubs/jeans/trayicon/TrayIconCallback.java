/* Stand-in for the tray library's TrayIconCallback: answers the messages other launches send. */
package jeans.trayicon;

public interface TrayIconCallback
{
	int callback(int param);
}

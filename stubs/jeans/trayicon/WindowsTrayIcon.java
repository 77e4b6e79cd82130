/*
 * Stand-in for the Windows-only tray library's WindowsTrayIcon, written from TrayIcon2's calls and
 * built on java.awt.SystemTray. The messages between instances go over a Unix-domain socket.
 */
package jeans.trayicon;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.SwingUtilities;

public class WindowsTrayIcon extends TrayIcon
{
	private static TrayIconCallback callback;
	private static ServerSocketChannel server;
	private static Path socketFile;

	public WindowsTrayIcon(Image image, int w, int h) throws TrayIconException, InterruptedException
	{
		super(scaled(image, w, h));
	}

	private static Image scaled(Image image, int w, int h) throws TrayIconException
	{
		if (!SystemTray.isSupported())
			throw new TrayIconException("The desktop has no system tray");
		return image.getScaledInstance(w, h, Image.SCALE_DEFAULT);
	}

	public void setToolTipText(String tip)
	{
		setToolTip(tip);
	}

	public void setImage(Image image, int w, int h) throws TrayIconException, InterruptedException
	{
		setImage(scaled(image, w, h));
	}

	public void setPopup(TrayIconPopup popup)
	{
		setPopupMenu(popup);
	}

	/** Adds the icon to the system tray or removes it; it stays out while the tray is missing. */
	public void setVisible(boolean visible)
	{
		try {
			if (!visible)
				SystemTray.getSystemTray().remove(this);
			else if (!isVisible())
				SystemTray.getSystemTray().add(this);
		} catch (AWTException e) {
		}
	}

	public boolean isVisible()
	{
		return Arrays.asList(SystemTray.getSystemTray().getTrayIcons()).contains(this);
	}

	private static UnixDomainSocketAddress address(String appName)
	{
		return UnixDomainSocketAddress.of(Path.of(System.getProperty("java.io.tmpdir"), appName + ".sock"));
	}

	/** From now on this process answers the messages sent to appName, through the callback. */
	public static void initTrayIcon(String appName) throws TrayIconException
	{
		UnixDomainSocketAddress address = address(appName);
		ServerSocketChannel listening;
		try {
			Files.deleteIfExists(address.getPath());
			listening = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(address);
		} catch (IOException e) {
			throw new TrayIconException("Cannot answer messages for " + appName + ": " + e);
		}
		server = listening;
		socketFile = address.getPath();
		Thread thread = new Thread(() -> answer(listening), appName + " messages");
		thread.setDaemon(true);
		thread.start();
	}

	private static void answer(ServerSocketChannel listening)
	{
		while (listening.isOpen()) {
			try (SocketChannel client = listening.accept()) {
				int message = new DataInputStream(Channels.newInputStream(client)).readInt();
				long[] result = { -1 };
				SwingUtilities.invokeAndWait(() -> {
					if (callback != null)
						result[0] = callback.callback(message);
				});
				new DataOutputStream(Channels.newOutputStream(client)).writeLong(result[0]);
			} catch (Exception e) {
			}
		}
	}

	/** Returns what the instance that called initTrayIcon(appName) answered, or -1 if none did. */
	public static long sendWindowsMessage(String appName, int message)
	{
		try (SocketChannel channel = SocketChannel.open(address(appName))) {
			new DataOutputStream(Channels.newOutputStream(channel)).writeInt(message);
			return new DataInputStream(Channels.newInputStream(channel)).readLong();
		} catch (IOException e) {
			return -1;
		}
	}

	public static void setWindowsMessageCallback(TrayIconCallback messageCallback)
	{
		callback = messageCallback;
	}

	/** Removes this process's icons from the tray and stops answering messages. */
	public static void cleanUp()
	{
		for (TrayIcon icon : SystemTray.getSystemTray().getTrayIcons())
			SystemTray.getSystemTray().remove(icon);
		try {
			if (server != null) {
				server.close();
				Files.deleteIfExists(socketFile);
			}
		} catch (IOException e) {
		}
		server = null;
	}
}

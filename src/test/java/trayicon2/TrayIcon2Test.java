/*
 * End-to-end tests of TrayIcon2, launched through its main method. Setup deletes the log, finds
 * the form that owns the one tray icon, and waits for the launch to run monitor.exe. Each test
 * then drives the popup menu, the icon's action listeners or the window on the AWT event thread,
 * and checks the programs run by reading agent.log. Teardown clears the tray and the message
 * socket so the next launch starts as the first instance.
 */
package trayicon2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;

import jeans.trayicon.WindowsTrayIcon;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs under a desktop with a system tray, with stubs/bin first on PATH (see .ci/run and pom.xml). */
class TrayIcon2Test
{
	private static final Path LOG = Path.of("agent.log");
	private TrayIcon2 form;

	@BeforeEach
	void launch() throws Exception
	{
		// Without this, lines from an earlier test would satisfy programsRun at once and the list
		// equality checks would fail.
		Files.deleteIfExists(LOG);
		TrayIcon2.main(new String[0]);
		TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
		assertEquals(1, icons.length);
		// Matching on the icon picks the frame of this launch rather than any form left over from
		// an earlier one.
		for (Frame frame : Frame.getFrames())
			if (frame instanceof TrayIcon2 && ((TrayIcon2) frame).trayIcon == icons[0])
				form = (TrayIcon2) frame;
		assertEquals(List.of("monitor.exe"), programsRun(1));
	}

	@AfterEach
	void exit()
	{
		WindowsTrayIcon.cleanUp();
		form.dispose();
	}

	@Test
	void launchShowsStartedIconAndSecondLaunchShowsTheWindow() throws Exception
	{
		assertEquals("Agent Status--Start", form.trayIcon.getToolTip());
		assertFalse(form.isVisible());
		// A second launch must add no icon and run nothing new; it only makes the first form
		// visible.
		TrayIcon2.main(new String[0]);
		assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);
		assertTrue(form.isVisible());
		assertEquals(List.of("monitor.exe"), programsRun(1));
	}

	@Test
	void stopAndStartAgentRunOnlyOnAChange() throws Exception
	{
		click("Stop Agent");
		// The repeated click must be ignored, so hello27.exe appears only once in the expected
		// list.
		click("Stop Agent");
		assertEquals(List.of("monitor.exe", "hello27.exe"), programsRun(2));
		assertEquals("Agent Status--Stop", form.trayIcon.getToolTip());
		click("Start Agent");
		click("Start Agent");
		assertEquals(List.of("monitor.exe", "hello27.exe", "monitor.exe"), programsRun(3));
		assertEquals("Agent Status--Start", form.trayIcon.getToolTip());
	}

	@Test
	void startMonitorRunsTheManager() throws Exception
	{
		click("Start Monitor");
		assertEquals(List.of("monitor.exe", "manager.exe"), programsRun(2));
	}

	@Test
	void exitStopsTheAgentEvenWhenStopped() throws Exception
	{
		click("Stop Agent");
		programsRun(2);
		// Called directly while already stopped, stopAgent still runs hello27.exe, unlike the menu
		// item.
		form.stopAgent();
		assertEquals(List.of("monitor.exe", "hello27.exe", "hello27.exe"), programsRun(3));
		assertEquals("Agent Status--Stop", form.trayIcon.getToolTip());
	}

	@Test
	void windowHidesAndADoubleClickBringsItBack() throws Exception
	{
		doubleClick();
		assertTrue(form.isVisible());
		// This expects every child of the first content-pane component to be a JButton; any other
		// type throws ClassCastException.
		for (Component c : ((Container) form.getContentPane().getComponent(0)).getComponents())
			if (((JButton) c).getText().equals("Minimize"))
				EventQueue.invokeAndWait(((JButton) c)::doClick);
		assertFalse(form.isVisible());
		doubleClick();
		// Closing only hides the window, since the next double click shows the same form again.
		EventQueue.invokeAndWait(() -> form.dispatchEvent(new WindowEvent(form, WindowEvent.WINDOW_CLOSING)));
		assertFalse(form.isVisible());
		doubleClick();
		assertTrue(form.isVisible());
	}

	private void click(String label) throws Exception
	{
		PopupMenu menu = form.trayIcon.getPopupMenu();
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getLabel().equals(label))
				EventQueue.invokeAndWait(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label)));
		}
	}

	private void doubleClick() throws Exception
	{
		for (ActionListener listener : form.trayIcon.getActionListeners())
			EventQueue.invokeAndWait(() -> listener.actionPerformed(new ActionEvent(form.trayIcon, ActionEvent.ACTION_PERFORMED, null)));
	}

	/** The programs run so far, once at least count have written to agent.log (they run apart). */
	private static List<String> programsRun(int count) throws Exception
	{
		// Polls every 100 ms for up to about 10 seconds. The extra 300 ms lets a surplus late line
		// arrive so the equality check catches it. On timeout it returns the short list, and the
		// caller's assertion fails.
		for (int i = 0; i < 100 && lines().size() < count; i++)
			Thread.sleep(100);
		Thread.sleep(300);
		return lines();
	}

	private static List<String> lines() throws Exception
	{
		if (!Files.exists(LOG))
			return List.of();
		// Keeps only the first space-separated word, the program name.
		return Files.readAllLines(LOG).stream().map(line -> line.split(" ")[0]).collect(Collectors.toList());
	}
}

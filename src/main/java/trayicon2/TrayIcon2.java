package trayicon2;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jeans.trayicon.TrayIconCallback;
import jeans.trayicon.TrayIconException;
import jeans.trayicon.TrayIconPopup;
import jeans.trayicon.TrayIconPopupSeparator;
import jeans.trayicon.TrayIconPopupSimpleItem;
import jeans.trayicon.WindowsTrayIcon;

public class TrayIcon2 extends JFrame implements ActionListener
{
	public WindowsTrayIcon trayIcon;
	/**
	 * Index 0 is the started state, 1 the stopped state and 2 the monitor icon; strToolTip uses
	 * the same indexes.
	 */
	private Image[] imgTray = new Image[3];
	private String[] strToolTip = new String[3];
    private JButton btnMinimize;
    private JButton btnExit;
    private TrayIconPopupSimpleItem startAgentItem=null;
	private boolean agentStart = false;

	public TrayIcon2() throws InterruptedException, TrayIconException
	{
		super("Winpower");

		// Install the handler for Windows messages.
		// This is used when trying to load multiple
		// instances of the application.
		WindowsTrayIcon.setWindowsMessageCallback
			(new WindowsMessageCallback());

		// Get the array of status icons used by the tray icon.
		imgTray[0] = loadImage("Icon"+File.separator+"0.gif");
		imgTray[1] = loadImage("Icon"+File.separator+"1.gif");
		imgTray[2] = loadImage("Icon"+File.separator+"2.gif");
		strToolTip[0]="Agent Status--Start";
		strToolTip[1]="Agent Status--Stop";
		strToolTip[2]="Winpower Monitor";

		// Use the monitor icon as this window's icon.
		setIconImage(imgTray[2]);

        JPanel pan = new JPanel();

        //Add a little button to minimize the app.
        btnMinimize = new JButton("Minimize");
        btnMinimize.addActionListener(this);
        btnExit = new JButton("Exit");
        btnExit.addActionListener(this);

        pan.add(btnMinimize,BorderLayout.SOUTH);
        pan.add(btnExit);
        super.getContentPane().add(pan);

		// Create the tray icon that will be used to
		// access the application.
		trayIcon = new WindowsTrayIcon
			(loadImage("Icon"+File.separator+"3.gif"),16, 16);
		trayIcon.setToolTipText("Winpower Monitor");

		// Give the tray icon a popup menu. (Right-click
		// on the tray icon to make it appear.)
		trayIcon.setPopup(PopupTrayMenu());

		// Place the icon in the system tray.
		trayIcon.setVisible(true);

		// This instance of RestoreListener is for
		// double-clicks on the tray icon.
		trayIcon.addActionListener(new RestoreListener(false));

        addWindowListener(new ExitWindowListener(this));		
	}

	/**
	This method loads an image based on a string
	containing the filename of the image.
	*/
	public static Image loadImage(String fileName)
	{
		// getImage loads lazily, so a missing file shows up only as a blank image, not as an error
		// here.
		return (Toolkit.getDefaultToolkit().getImage(fileName));
	}


    /**
     * The buttons are told apart by their label text, so renaming a button also means changing
     * these strings.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("Minimize")) {
            setVisible(false);
            }
        else if (e.getActionCommand().equals("Exit"))
        {
            stopAgent();
            WindowsTrayIcon.cleanUp();
            System.exit(0);
        }
    }

	/**
	This class is for listening for double-clicks
	on the tray icon.
	*/
	private class RestoreListener implements ActionListener
	{
		protected boolean from_menu;

		public RestoreListener(boolean fromMenu)
		{
			from_menu = fromMenu;
		}

		public void actionPerformed(ActionEvent e)
		{
			if (from_menu)
			{
				
			}
			setVisible(true);
			requestFocus();
		}
	}

	/**
	Called when a message from Windows is received
	by this application.
	*/
	private class WindowsMessageCallback
		implements TrayIconCallback
	{
		/**
		 * Runs in the instance that is already running when a second launch sends its message;
		 * param is not used, and the window is always brought back and focused.
		 */
		public int callback(int param)
		{
			setVisible(true);
			requestFocus();
			// This return value is what the second launch sees as the result of
			// sendWindowsMessage, so it must never be -1 or that launch would carry on as a new
			// instance.
			return (4321);
		}
	}

    /**
     * Closing the frame only hides it; the process keeps running in the tray until Exit is chosen.
     */
    private static class ExitWindowListener extends WindowAdapter {

        private final TrayIcon2 owner;
        private ExitWindowListener(TrayIcon2 owner){
            this.owner = owner;
        }

        public void windowClosing(WindowEvent evt) {
            //set the window to be invisible rather than exit
            owner.setVisible(false);
        }
    }


    private class ExitListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
			stopAgent();
            WindowsTrayIcon.cleanUp();
            System.exit(0);
        }
    }

	/**
	 * Called from Exit before the tray icon is removed, so the icon and tooltip switch to the
	 * stopped state first. Unlike StopAgentListener it does not check agentStart, so hello27.exe
	 * is always run on exit.
	 */
	void stopAgent() {
		agentStart = false;
        try {
	          trayIcon.setImage(imgTray[1],16, 16);
	          trayIcon.setToolTipText(strToolTip[1]);
        } catch (InterruptedException exception) {
        } catch (TrayIconException exception) {
        }	
		// The second element is a two-space argument handed to the child process as it stands.
		String[] cmdArray = { "hello27.exe", "  " };

	    try {
	        Runtime.getRuntime().exec(cmdArray);
	    }
	    catch (IOException e) {
	        JOptionPane.showMessageDialog(this, e.getMessage(), "Winpower", JOptionPane.ERROR_MESSAGE);
	    }

	}

    private class StartAgentListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
			startAgent();
        }
    }

	/**
	 * agentStart guards against launching monitor.exe twice; a second Start Agent while it is true
	 * does nothing.
	 */
	void startAgent() {
		String[] cmdArray = { "monitor.exe", "  " };

		if (!agentStart) {
			// Set before the icon update, so it stays true even if that fails; it is set back only
			// when monitor.exe cannot be run.
			agentStart = true;
			try {
		        trayIcon.setImage(imgTray[0],16, 16);
		        trayIcon.setToolTipText(strToolTip[0]);
			} catch (InterruptedException exception) {
        	} catch (TrayIconException exception) {
        	}

			try {
	        	Runtime.getRuntime().exec(cmdArray);
			}
			catch (Exception e) {
				agentStart = false;
				try {
					trayIcon.setImage(imgTray[1],16, 16);
					trayIcon.setToolTipText(strToolTip[1]);
				} catch (Exception exception) {
				}
				JOptionPane.showMessageDialog(this, e.getMessage(), "Winpower", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

    private class StopAgentListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
			// Stop only acts after a start, so hello27.exe is not run while the agent is already
			// stopped.
			if (agentStart) {
        		agentStart = false;
        		try {
          			trayIcon.setImage(imgTray[1],16, 16);
          			trayIcon.setToolTipText(strToolTip[1]);
        		} catch (InterruptedException exception) {
        		} catch (TrayIconException exception) {
        		}	
				String[] cmdArray = { "hello27.exe", "  " };

				try {
	        		Runtime.getRuntime().exec(cmdArray);
				}
				catch (Exception e) {
					agentStart = true;
					try {
						trayIcon.setImage(imgTray[0],16, 16);
						trayIcon.setToolTipText(strToolTip[0]);
					} catch (Exception exception) {
					}
					JOptionPane.showMessageDialog(TrayIcon2.this, e.getMessage(), "Winpower", JOptionPane.ERROR_MESSAGE);
				}
        	}
        }
    }

    private class StartManagerListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
  			String[] cmdArray = { "manager.exe", "  " };

			try {
	        	Runtime.getRuntime().exec(cmdArray);
			}
			catch (Exception e) {
				JOptionPane.showMessageDialog(TrayIcon2.this, e.getMessage(), "Winpower", JOptionPane.ERROR_MESSAGE);
			}
        }
    }

   
	/**
	This method creates the popup menu used as the
	tray icon's menu.
	*/
	public TrayIconPopup PopupTrayMenu()
	{
        TrayIconPopup popup = new TrayIconPopup();
        TrayIconPopupSimpleItem item;

        // An ampersand marks the following letter as the menu shortcut, e.g. "St&art" gives Alt+A.
        item = new TrayIconPopupSimpleItem("St&art Agent");
        item.addActionListener(new StartAgentListener());
        popup.addMenuItem(item);

		// Keeps a reference to the Start Agent item after the menu is built.
		startAgentItem = item;

        item = new TrayIconPopupSimpleItem("St&op Agent");
        item.addActionListener(new StopAgentListener());
        popup.addMenuItem(item);

        item = new TrayIconPopupSimpleItem("Start &Monitor");
        item.addActionListener(new StartManagerListener());
        popup.addMenuItem(item);

        popup.addMenuItem(new TrayIconPopupSeparator());

        item = new TrayIconPopupSimpleItem("E&xit");
        item.addActionListener(new ExitListener());
        popup.addMenuItem(item);

        return(popup);

	}

	/**
	Entry point of the application.
	*/
	public static void main(String[] args)
	{
		try
		{
			// A name for the application instance.
			String appName = "Winpower";

			// Determine if Windows is already running
			// an instance of this application by
			// trying to send a message to the instance.
			// If another instance of this application
			// exists then the message will be handled by
			// the default handler installed by
			// the other instance.
			long result =
				WindowsTrayIcon.sendWindowsMessage
				(appName, 1234);

			// sendWindowsMessage returns -1 only when no running instance answered; any other
			// value means an existing instance received 1234 and will show its window, so this
			// copy exits before creating a second tray icon.
			if (result != -1)
			{
				// Window was found and the message sent,
				// exit so only one instance of this
				// application is running.
				return;
			}

			// Sets the application name.
			WindowsTrayIcon.initTrayIcon(appName);

			// Now create the application itself.
			TrayIcon2 sampleForm = new TrayIcon2();
			sampleForm.setSize(200,200);
			// The agent is started at launch, so the tray icon shows the started state from the
			// beginning.
			sampleForm.startAgent();
			// Wait for the tray icon object to become
			// visible to the user.  The tray icon object
			// has its visible property set to true by
			// default.
			while (!sampleForm.trayIcon.isVisible())
			{
			   // Wait for the tray icon to become visible.
			   sampleForm.trayIcon.setVisible(true);
			   try {
			      Thread.sleep(2000);
			   }
			   catch (Exception e) {
			   }
			}

		}
		catch (TrayIconException win32exception)
		{
			JOptionPane.showMessageDialog(null, win32exception.getMessage(), "Winpower", JOptionPane.ERROR_MESSAGE);
		}
		catch (InterruptedException e) {}

	}

}

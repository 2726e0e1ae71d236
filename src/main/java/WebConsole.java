import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Applet that connects to the server, sends an admin header and shows each received message as an
 * item of a Choice list.
 */
public class WebConsole extends Applet implements Runnable {
    private Socket session;
    
    private DataOutputStream dos;
    private BufferedReader nlsreader;
    private DataInputStream dis;
    private Choice display;
    private boolean asciireader = false;

    private static final int DEFAULT_SERVER_PORT = 1500;
 
    private static final int MAX_MESSAGES = 100; /* This is the maximum messages to write to the screen */

    public WebConsole() {
       dis = null;
       dos = null;
       
       if (session != null) {
          try {
             session.close();
          } catch (Exception e) {
             /* Do nothing */
          }
       }

       session = null;	
       
       System.out.println("Web Console Version 1.2"); 

       display = new Choice();
    }

    public void init() {

        display.addItem("Web Console");
        setLayout(new BorderLayout());
        add("South", display);
        
        
        //  Make the whole screen black
        
		this.setBackground(Color.black);	
    
    } 

    /**
     *  Opens the connection to the server, sends the admin header and
     *  sets up the reader for the server's code page.
     *
     * @return   true if the connection is established
     */
    public boolean startServerConnection() {

       String server = this.getParameter("hla");
       int port =  -1;
       if ((server == null) || server.equalsIgnoreCase("")) {
          System.out.println("Server Parameter is missing.  Please Set serverhladdress and serverlladdress.  Aborting.");
          if (display != null) {
             addMessage("ERROR: Server parameters are missing.  See Java console for more information.");
          }
          return false;
       }
       
       // A missing or non-numeric "lla" makes parseInt throw before any connection is tried. Zero
       // or a negative value selects the default port.
       port = Integer.parseInt(this.getParameter("lla"));
       if (port <= 0) {
          port = DEFAULT_SERVER_PORT;
       }
       System.out.println("Starting Connection to " + server + " on port " + port);
       String str = this.getParameter("admin");
       
       // getBytes uses the platform default charset.
       byte[] adminbytes   = str.getBytes();
       // The count is the 4 header bytes plus the trailing zero byte plus at most 64 admin bytes.
       // For example, a 10-byte admin string gives 15. The largest value is 69, which fits in the
       // single header byte.
       int messagelength = 5;
       if (adminbytes.length > 64) {
          messagelength += 64;
       } else {
          messagelength += adminbytes.length;
       }
       byte[] controlheaderbuf = new byte[4];
       
       controlheaderbuf[0] = 0;
       controlheaderbuf[1] = (byte) (messagelength);
       controlheaderbuf[2] = 0x5C;
       controlheaderbuf[3] = (byte) 0xA5;

       // An existing session means a connection is already open, so no second socket is made.
       if (session != null) {
          return false;
       }

		try
		{
		
			session = new Socket(server, port);
			 /* Open the streams to talk to the server */
			dis = new DataInputStream(session.getInputStream());
			dos = new DataOutputStream(session.getOutputStream());
			 
			dos.write(controlheaderbuf, 0, 4);
			// Only the first messagelength - 5 bytes are sent, so admin strings longer than 64
			// bytes are cut to 64.
			dos.write(adminbytes, 0, messagelength - 5);
			dos.writeByte(0); //to send a ending flag

			str = getASCIIMessage();
            // The first reply is a greeting. A "WebConsole:" prefix is stripped before it is
            // printed.
            if (str.startsWith("WebConsole:")) { 
                str = str.substring(str.indexOf(':') + 1);
            } else if (!str.startsWith("ADSM") && (str.indexOf("ADSM") == 0)) {
               System.out.println("Could not start a communication with the ADSM server.\n" + str);				
               if (display != null) {
                  display.addItem("Could not establish communications with ADSM, see Java Console for more information.");
               }
               try {
                  session.close();
               } catch (Exception e) {
                  /* Do nothing */
               }
               return false;
            }

			System.out.println(str);

            /* Figure out what character set we are using */
            str = getASCIIMessage();
            System.out.println("Server's Code Page is " + str);
            if (str.equalsIgnoreCase("ASCII")) {
            /* Use an ascii reader */
               nlsreader = null;
               asciireader =true;
            } else {
               /* Use the Character Set Handler */
               InputStreamReader ir = null;

               try {
                  ir = new InputStreamReader(session.getInputStream(), str);
               } catch (NoSuchFieldError ce) {
                  System.out.println("Your browser does not support the following code page: " +
                                     str);
                  System.out.println("Contact your browser vendor for support information.");
                  if (display != null) {
                     addMessage("Browser error, see Java Console for more information.");
                  }
                  return false;

               } catch (Exception e) {
                  System.out.println("Your browser does not support the following code page: " +
                                     str);
                  System.out.println("Contact your browser vendor for support information.");
                  if (display != null) {
                     addMessage("Browser error, see Java Console for more information.");
                  }
                  return false;
               }

               if (ir != null) {
                  nlsreader = new BufferedReader(ir);				 
               }
            }

		}
		catch (IOException ioE)
		{
			  System.err.println("Can't Establish connection to ADSM server");
			  System.err.println(ioE);           
              if (display != null) {
                 addMessage("An error occured while connecting to ADSM, see Java Console for more information.");
              }
              try {
                 session.close();
              } 
              catch (Exception ce) {
                 /* Do nothing */
              }
              session = null;
		}
		catch ( Exception e )
		{
           System.err.println("Can't Establish connection to ADSM server");
           System.err.println(e);           
           if (display != null) {
              addMessage("An error occured while connecting to ADSM, see Java Console for more information.");
           }
           try {
              session.close();
           } 
           catch (Exception ce) {
                 /* Do nothing */
           }
           session = null;
		}

		// Each catch block clears session, so a null session here means the connection failed.
		if (session == null) {
			return  false;
		}
		else {
           return true;
        }

    }
    

    /**
     *  Connects to the server and, on success, starts the reading thread.
     */
    public void start() {
       
       if (this.startServerConnection()) {     
          // Reading runs on its own thread so that start returns to the browser.
          Thread workerthread = new Thread(this);
          workerthread.start();
       }
    }
        
    /**
     *  Closes the connection to the server.
     */
    public void stop() {      
       // Closing the socket makes a blocked read in run throw. The reader then returns null and
       // the loop ends.
       try {
          session.close();
       } catch ( Exception e) {
          /* Do Nothing */
       }
       
       session = null;   
    }

    /**
     *  Reads messages from the server and shows them until the stream ends.
     */
    public void run() {
		String s = "";
		if (session == null) {
           startServerConnection();
        }

		// Only a null message ends the loop. Empty messages are skipped.
		while (true) {
           if (asciireader) {
              s = getASCIIMessage(); 							
           } else {
              s = getNLSMessage();
           }
           if (s == null)
              break;
           if ( s.length() > 0)
              addMessage(s);
		}
    }

    /**
     *  Reads one '~' terminated message from the server byte by byte.
     *
     * @return   The message, or null on a read error
     */
    private String getASCIIMessage() {
		String mesg = null;
		try {
            // A message holds at most 1000 characters. A backslash followed by '~' stores a '~'
            // without ending the message. Any other escaped byte is kept along with the backslash.
            int bytecount = 1000;
            char chars[] = new char[bytecount];
            int i = 0;
            char c = '\0';
            byte b;
			/*keep reading in bytes until '~', then convert it to a string and return */
            
			while ((c != '~') && (i != bytecount)) {
               // Casting a negative byte gives a char from 0xFF80 up, so only 7-bit bytes map to
               // the same character.
               chars[i] = ((char) dis.readByte());
               c = chars[i];

               if (chars[i] == '\\') {
                  b = dis.readByte();
                  if ((char) b != '~') {
                     ++i;
                  }
                  chars[i] = (char ) b;
               }
                
               ++i;
			}

			// i - 1 drops the terminating '~'.
			mesg = new String(chars, 0, i - 1);
			
		}
		catch (IOException ioE)
		{
           System.err.println("Error reading ASCII message from ADSM server");
           System.err.println(ioE);           
           try {
              session.close();
           } catch ( Exception e) {
              /* Do Nothing */
           }
		}
		return  mesg;
    }

    /**
     *  Reads one line from the server using the server's code page.
     *
     * @return   The line, or null on end of stream or a read error
     */
    private String getNLSMessage() {
		String mesg = null;
		try
		{	
			// readLine returns null at end of stream, which ends run.
			mesg = nlsreader.readLine();
		}
		catch (IOException ioE)
		{
           System.err.println("Error reading NLS message from server");
           System.err.println(ioE);           
           try {
              session.close();
           } catch ( Exception e) {
              /*  Do Nothing */
           }
		}
		catch (Exception e) {
           System.err.println ("A error has occured: " + e);
		}
		return  mesg;

    }
    
    /**
     *  Appends the given message to the end of the display list and selects it.
     *
     * @param  s  The message to be added
     */
    public void addMessage(String s) {

       // The oldest item is removed only once the count exceeds MAX_MESSAGES, so the list settles
       // at 101 items.
       if (display.getItemCount() > MAX_MESSAGES) {
          System.out.println("Max Hit");
          // Take the first item.
          display.remove(0);	
       }
       display.addItem(s);
       // Selecting the last item shows the newest message in the collapsed Choice.
       display.select(display.getItemCount() - 1);
    }
}

/*
 * A form reused for several text screens and rebuilt by construct for the chosen kind: legal
 * notice, help, about or reminder. construct clears the form and sets the title. For ABOUT it
 * appends header items directly; the other kinds build one StringItem in iText, which is appended
 * at the end. Locale texts use '|' as a line break and it is turned into '\n' before display. In
 * the about screen the home page is a hyperlink whose default command is handled in commandAction,
 * which opens the address through the application.
 */
package com.lordalin.copiagenda.ui;

import com.lordalin.copiagenda.CopiagendaApplication;
import com.lordalin.copiagenda.Locale;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/**
 * Displays a text in a form. The text can come directly from a value in a
 * properties file (Locale), like the "Legal notice" option, or custom for each
 * menu option, like "Help").
 */
public class InformationView
        extends    Form
        implements ItemCommandListener {

    /**
     * Kinds accepted by construct; iType records the last kind built.
     */
    public static final int   LEGAL_NOTICE        = 0;

    public static final int   HELP                = 1;

    public static final int   ABOUT               = 2;

    public static final int   REMINDER            = 3;

    public int               iType                = LEGAL_NOTICE;

    private StringItem iText;

    private final CopiagendaApplication iMidlet;

    /**
     * Default command of the home page hyperlink. commandAction reacts only to this command.
     */
    private final Command iOpenLinkCmd = new Command(Locale.get("GO_TO_COMMAND"), Command.OK, 1);


    public InformationView(CopiagendaApplication aMIDlet) {
        super(null);

        iMidlet = aMIDlet;
    }


    public void construct(int aType) {

        //-----------------//
        //----DELETE ALL--//
        //---------------//
        super.deleteAll();


        iType = aType;
        Font itemFont = null;
        // Resetting iText means a kind that builds no text, such as ABOUT, does not append a text
        // left from an earlier call.
        iText = null;
        String text;
        switch(aType)    {
        case LEGAL_NOTICE:
            setTitle(Locale.get("LEGAL_NOTICE"));
            itemFont = Font.getFont(Font.FACE_PROPORTIONAL,
                                    Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

            // Only sync modes 0, 1 and 2 give a text, and the replace below needs a non-null one.
            text = null;
            // text depends on the sync mode: backup, restore or two-way
            switch(iMidlet.iSyncMode){
                case 0:
                    text = Locale.get("REGISTRATION_BACKUP");
                    break;
                case 1:
                    text = Locale.get("REGISTRATION_RESTORE");
                    break;
                case 2:
                    text = Locale.get("REGISTRATION_TWO_WAY");
                    break;
            }
            // Each '|' becomes a line break, so "A|B" shows as two lines.
            text = text.replace('|', '\n');
            iText = new StringItem(null, text);
            iText.setFont(itemFont);
            break;

        case HELP:
            setTitle(Locale.get("HELP_MENU_TEXT"));
            text = Locale.get("HELP_TEXT");
            text = text.replace('|', '\n');
            iText = new StringItem(null, text);

            itemFont = Font.getFont(Font.FACE_PROPORTIONAL,
                                    Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            iText.setFont(itemFont);
            break;

        case ABOUT:

            setTitle(Locale.get("ABOUT_MENU_TEXT"));

            // Each about entry puts a localized label above a value read from the application
            // descriptor. The newline in the label moves the value onto its own line.
            StringItem copyrightHeader =
                    new StringItem (Locale.get("COPYRIGHT") + "\n", iMidlet.getAppProperty("MIDlet-Vendor"));

            append (copyrightHeader);

            StringItem applicationNameHeader =
                    new StringItem (Locale.get("APPLICATION_NAME") + "\n", iMidlet.getAppProperty("MIDlet-Name"));

            append (applicationNameHeader);

            StringItem versionHeader =
                    new StringItem (Locale.get("VERSION") + "\n", iMidlet.getAppProperty("MIDlet-Version"));

            append (versionHeader);

            StringItem moreInformationHeader =
                    new StringItem (Locale.get("MORE_INFORMATION") + "\n", iMidlet.getAppProperty("homePage"), Item.HYPERLINK);

            // The hyperlink's default command sends a select on this item to commandAction.
            moreInformationHeader.setItemCommandListener(this);
            moreInformationHeader.setDefaultCommand(iOpenLinkCmd);

            append (moreInformationHeader);

            break;

        case REMINDER:
            // addBackupPrompt fills iText, which is then shown in a small font. This case sets no
            // title of its own.
            addBackupPrompt();
            itemFont = Font.getFont(Font.FACE_PROPORTIONAL,
                    Font.STYLE_PLAIN, Font.SIZE_SMALL);
            iText.setFont(itemFont);
            break;
        }
        // Appending last puts the text after anything the case appended itself.
        if(iText != null)
            append(iText);

    }


    /**
     * construct(aType) runs after this block, clears the form and sets iText again for the given
     * kind. The application name set here stays as the title only for REMINDER, the one kind that
     * does not set its own title.
     */
    public void construct (int aType, int[] aMods) {

        if (aMods != null) {

            setTitle(iMidlet.getAppProperty("MIDlet-Name"));

            addBackupPrompt();

            Font itemFont = Font.getFont(Font.FACE_PROPORTIONAL,
                                         Font.STYLE_PLAIN, Font.SIZE_SMALL);
            iText.setFont(itemFont);
        }

        construct(aType);
    }

    private void addBackupPrompt () {

        String text = Locale.get("MODIFICATIONS_PROMPT");
        text = text.replace('|', '\n');
        // The prompt gets its own label, MODIFICATIONS_REMIND_TITLE, above the text.
        iText = new StringItem(Locale.get("MODIFICATIONS_REMIND_TITLE"), text);
    }

    public void commandAction(Command cmd, Item item) {

        if (cmd == iOpenLinkCmd) {
            String url = ((StringItem)item).getText();
            StringBuffer formattedUrl = new StringBuffer();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                formattedUrl.append("http://");
            }
            formattedUrl.append(url);
            iMidlet.openLink(formattedUrl.toString());
        }
    }


}

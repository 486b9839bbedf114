/*
 * Welcome screen that leads either into SetupScreen or out of the app, and shows a privacy-policy
 * line. The constructor builds one of two layouts. On touch devices, it places a description, an
 * enter button and a policy field pushed toward the bottom; focusing that field opens the policy
 * link through PrivacyLinkListener. On other devices, a background-image container holds the
 * description and policy fields, and a continue command replaces the button. sizeChanged redoes
 * the touch layout when the orientation or size changes.
 */
package com.jalreren.s40.screens;

import com.ui.screen.ActionEvent;
import com.ui.screen.BitmapFactory;
import com.ui.screen.ScreenManager;
import com.ui.listeners.ActionListener;
import com.ui.listeners.InputListener;
import com.b.a.textfield.ActionWidget;
import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.FieldBase;
import com.b.a.textfield.ScreenCanvas;
import com.b.a.textfield.Style;
import com.nokia.mid.ui.orientation.Orientation;
import com.jalreren.s40.Viber;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class WelcomeScreen extends ScreenCanvas implements ActionListener {

    private FieldBase descriptionField;

    /**
     * Created only in the touch layout; it is null otherwise, so onAction's comparison with it can
     * only match on touch devices.
     */
    private ActionWidget enterButton;

    private FieldBase policyField;

    /**
     * Created only in the non-touch layout; styleField adds fields to it, so styleField may only
     * be called there.
     */
    private Container background = null;

    private Command continueCommand = null;

    private Command exitCommand = null;

    /**
     * Localized policy URL, read by PrivacyLinkListener through getPolicyLink.
     */
    private String policyLink = null;

    private InputListener policyListener = null;

    /**
     * Top inset of the description field. It also enters the sum that places the policy field.
     */
    private int topOffset = TOP_OFFSET;

    private Localizer strings = AppContext.getInstance().getLocalizer();

    public WelcomeScreen() {
        // Orientation 2 or 4 switches to the alternate offset; sizeChanged repeats this check
        // later.
        if (Orientation.getDisplayOrientation() == 2
                || Orientation.getDisplayOrientation() == 4) {
            topOffset = TOP_OFFSET_ALT;
        }
        Logger.log("INFO", "== WelcomeScreen entered");
        if (Viber.isTouchScreenDevice()) {
            //set the screen title
            setTitle(strings.getString("WELCOME"));

            // Background colour 0 with white description text. The description does not wrap,
            // while the policy field does.
            getStyle().backgroundColor = 0;
            setTopOffset(0);

            descriptionField = new FieldBase(2, 50);
            final Style style = descriptionField.getStyle();
            descriptionField.setWrap(false);
            descriptionField.setEditable(false);
            style.setBorder(BitmapFactory.createDefaultBorder());
            style.caretColor = 0;
            style.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            style.setInsets(topOffset, 0, 0, 0);
            style.foregroundColor = 0xFFFFFF;
            style.align = 5;

            descriptionField.setText(strings.getString("WELCOME_DESCRIPTION_P1"));

            enterButton = new ActionWidget(strings.getString("ENTER_VIBER"));
            Style stylePair = enterButton.getStyle();
            // This 15-pixel top inset on the button is the 15 subtracted in the policy inset sum.
            stylePair.setInsets(15, 0, 0, 0);
            stylePair.align = 5;
            enterButton.setStyleMargins(stylePair);
            enterButton.setStyleBorder(stylePair);
            enterButton.setStyle(stylePair);
            enterButton.addListener(this);

            final StringBuffer privacyText = new StringBuffer();
            privacyText.append(strings.getString("READ_PRIVACY_POLICY"));
            privacyText.append(" ");
            privacyText.append(strings.getString("PRIVACY_POLICY"));

            policyField = new FieldBase(2, 50);
            Style policyStyle = policyField.getStyle();
            policyField.setEditable(false);
            policyField.setWrap(true);
            policyStyle.setBorder(BitmapFactory.createDefaultBorder());
            policyStyle.caretColor = 0;
            policyStyle.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            // The following top inset is the height left after the top offset, the description,
            // the button's 15 inset, the button, a fixed 40 and the policy field. E.g. height 400,
            // offset 25, description 60, button 50 and policy 40 give 170; the result is clamped
            // at 0.
            policyStyle.foregroundColor = 0x808080;
            // push the policy text towards the bottom of the screen
            policyStyle.setInsets(Math.max(0, getHeight()
                    - topOffset
                    - descriptionField.prefHeight()
                    - 15
                    - enterButton.prefHeight()
                    - 40
                    - policyField.prefHeight()), 0, 0, 0);
            policyStyle.align = 5;
            policyField.setText(privacyText.toString());
            // Only this layout attaches the focus listener, so only touch devices open the link
            // from the field.
            policyListener = new PrivacyLinkListener(this);
            policyField.addFocusListener(policyListener);

            addGestureListener(descriptionField);
            addGestureListener(enterButton);

            addGestureListener(policyField);

            disableCategoryBar();
        } else {
            final int screenHeight = ScreenUtils.getScreenHeight(this);
            setTitle(strings.getString("VIBER"));
            setTopOffset(0);

            background = new Container(0);
            background.preferredHeight = screenHeight;
            background.setStretch(false);
            background.setStretch(false);

            Image background_bg = null;
            try {
                // An IOException is logged and leaves background_bg null.
                if (Viber.isPortrait()) {
                    background_bg = Image.createImage("/img/welcome_bg_240x320.png");
                } else {
                    background_bg = Image.createImage("/img/welcome_bg_320x240.png");
                }
            } catch (IOException ex) {
                Logger.describeError(ex, CLASS_NAME, "init");
            }

            if (background_bg != null) {
                background.getStyle().backgroundImage = background_bg;
            }

            // textStyle is a template only: styleField copies its caret colour, foreground and
            // font into each field's own style. Changing textStyle after
            // styleField(descriptionField) therefore leaves the description as it was.
            final Style textStyle = new Style();
            textStyle.caretColor = 0;

            descriptionField = new FieldBase(2, 50);
            textStyle.foregroundColor = 0xFFFFFF;
            textStyle.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            descriptionField.setWrap(false);

            descriptionField.setText(strings.getString("WELCOME_DESCRIPTION_P1"));
            styleField(descriptionField, textStyle);
            // The description starts half the background image's height down.
            descriptionField.getStyle().setInsets(background_bg.getHeight() / 2, 0, 0, 0);
            descriptionField.getStyle().setPadding(0, 0, 0, 0);

            final StringBuffer privacyText = new StringBuffer();
            privacyText.append(strings.getString("READ_PRIVACY_POLICY"));
            privacyText.append(" ");
            privacyText.append(strings.getString("PRIVACY_POLICY"));

            policyField = new FieldBase(2, 50);
            textStyle.foregroundColor = 0xB696BF;
            textStyle.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            policyField.setText(privacyText.toString());
            styleField(policyField, textStyle);
            policyField.getStyle().setInsets(0, 0, 0, 0);

            // Outside portrait, the policy field's padding is also removed.
            if (!Viber.isPortrait()) {
                policyField.getStyle().setPadding(0, 0, 0, 0);
            }

            addGestureListener(background);

            disableCategoryBar();
        }

        policyLink = strings.getString("PRIVACY_POLICY_LINK");

        continueCommand = new Command(strings.getString("CONTINUE_BUTTON"), Command.ITEM, 0);
        exitCommand = new Command(strings.getString("EXIT"), Command.EXIT, 1);

        // Touch devices get only Exit as a command and enter through the button; other devices get
        // Continue and Exit.
        if (Viber.isTouchScreenDevice()) {
            addCommand(exitCommand);
            setCommand(exitCommand);
        } else {
            addCommand(continueCommand);
            addCommand(exitCommand);
        }

        setListener(this);
    }

    /**
     * Copies the template values into the field's own style, and builds a fresh Font from the
     * template's face, style and size. It then applies the default border and align 5, and appends
     * the field to background.
     */
    private void styleField(FieldBase field, Style textStyle) {
        field.setEditable(false);
        final Style style = field.getStyle();
        style.caretColor = textStyle.caretColor;
        style.foregroundColor = textStyle.foregroundColor;
        style.setBorder(BitmapFactory.createDefaultBorder());
        style.font = Font.getFont(textStyle.font.getFace(),
                textStyle.font.getStyle(), textStyle.font.getSize());
        style.align = 5;
        field.setStyleMargins(style);
        field.setStyle(style);
        field.setStyleBorder(style);
        background.addChild(field);
    }

    public void onAction(ActionEvent event) {
        final Component f = event.getSource(); // get the widget that was clicked

        Command cmd = event.getCommand();

        // Both branches close the screen before leaving it.
        if (cmd == exitCommand) {
            close();
            ScreenManager.getInstance().exitApp();
        } else if (cmd == continueCommand || (f != null && f.equals(enterButton))) {
            // Continue can come from the command or from the enter button. f is null-checked
            // before equals is called on it.
            close();
            new SetupScreen();
        }

    }

    public void close() {
        super.close();
        // After the parent's close, the command listener is also cleared.
        clearCommandListener();
    }

    protected void sizeChanged(int w, int h) {
        if (Viber.isTouchScreenDevice()) {
            //check orientation
            if (Orientation.getDisplayOrientation() != 2
                    && Orientation.getDisplayOrientation() != 4
                    && w <= h) {
                // The default offset applies only outside orientations 2 and 4 with the width no
                // greater than the height; otherwise the alternate offset is used.
                topOffset = TOP_OFFSET;
            } else {
                topOffset = TOP_OFFSET_ALT;
            }

            // The layout is skipped until all three touch widgets exist.
            if (descriptionField != null && enterButton != null && policyField != null) {
                descriptionField.getStyle().setInsets(topOffset, 0, 0, 0);
                int topMargin = Math.max(0, getHeight()
                        - topOffset
                        - descriptionField.prefHeight()
                        - 15
                        - enterButton.prefHeight()
                        - 40
                        - (policyField.prefHeight() - policyField.getStyle().inset.top));

                // As in the constructor, this writes the top inset; prefHeight() counts the
                // current inset, so it is taken out above.
                policyField.getStyle().setInsets(topMargin, 0, 0, 0);
            }
        }

        // The parent handles the size change after the insets are updated.
        super.sizeChanged(w, h);
    }

    /**
     * Gives PrivacyLinkListener the policy URL.
     */
    static String getPolicyLink(WelcomeScreen screen) {
        return screen.policyLink;
    }

    private static final String CLASS_NAME = "WelcomeScreen";

    /**
     * The description's top inset in the default orientation; TOP_OFFSET_ALT replaces it
     * otherwise.
     */
    private static final int TOP_OFFSET = 25;

    private static final int TOP_OFFSET_ALT = 0;

}

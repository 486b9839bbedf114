package com.jalreren.s40.ui;

import com.sun.lwuit.Button;
import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.FocusListener;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.settings.ViberSettings;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.components.ContextMenu;
import com.jalreren.s40.ui.components.ViberTextEdit;
import com.jalreren.s40.ui.mainscreen.MainScreenView;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.ViberApplicationManager;
import com.jalreren.s40.viberapi.ViberAPIFactory;

import java.io.IOException;

/** 
 * A Class which represents the details screen UI. from there the user can enter his
 * details like image and name. The image can be set by
 * (1) Take photo.
 * (2) Choose from gallery.
 */
public class DetailsScreen extends Form implements ActionListener,FocusListener {
    // Resource bundle
    private L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();
    
	// main container of the screen.
	private Container mainContainer = null;
	
	/**
	 * Holds the photo button and the name container side by side.
	 */
	private Container  userContainer = null;
	
	//  container that contains the Enter name label and text field.
    private Container nameContainer = null;
    
    // Label displays "Enter Name" near the name Text box.
    private Label enterNameLabel = null;
    
    // the button that contains the profile photo.
    private Button photoBtn = null;
    
    private Button fbDetailsButton = null;
 
    private ViberTextEdit nameTextField = null;
    private Label enterDetailsLbl = null;
    private Label commentLabel = null;
    
    // Commands
    Command skipCmd = null;
    Command saveCmd = null;
    Command backCmd = null;
    
    private Image commentImage = null;
    
    private Image fbDetailsImg = null;
    private Image fbDetailsFocus = null;
    private Image defaultImg = null;
    
    // the user name.
    private static String userName = "";
    
    // the max allowed size of the name
    private final int MAX_NAME_LENGTH = 28;
    
    private final int ROUND_TICKNESS = 10;
    
    private static final int BACKGROUND_COLOR = 0xF4F4F4;
    
    private final int TEXT_COLOR_PURPLE = 0x9932CC;
    
    private final int COLOR_PURPLE = 0x9932CC;
    
    // the max size for (width,height) of the image.
    private final int PHOTO_BTN_SIZES = 68;
    
    /**
     * c'tor
     */
    public DetailsScreen() {
    	// set the title
         setNativeTitle(resBundle.getString("VIBER"));
         // disable the default virtual keyboard
         Display.getInstance().setDefaultVirtualKeyboard(null);
         // init the controls.
         init();
         // init() has already built all components and commands, so the form is complete when it
         // is shown.
         show();
    }
  
    
    // the path that the image is saved in.
    private  static  String tempPath = null;
    
    public static void setPhotoPath(String path) {
    	tempPath =path; 
    }
    
    /**
     * initialize the Details Screen components and styles.
     */
    private void init() {
    	
    	getStyle().setBgColor(BACKGROUND_COLOR);
    	     try {
				fbDetailsImg = Image.createImage("/img/use_fb_details_button.png");
				fbDetailsFocus = Image.createImage("/img/use_fb_details_button_focus.png");
				
			} catch (IOException e) {
				e.printStackTrace();
			}
    	    	   
    	   enterDetailsLbl = new Label(resBundle.getString("ENTER_DETAILS"));
    	   
    	   enterDetailsLbl.getStyle().setFgColor(TEXT_COLOR_PURPLE);
    	   
    	   enterDetailsLbl.getStyle().setBgTransparency(0);
    	   
    	   enterDetailsLbl.getStyle().setFont(Font.createSystemFont(Font.FACE_SYSTEM, 
				   Font.STYLE_BOLD, Font.SIZE_MEDIUM));

           enterNameLabel = new Label(resBundle.getString("ENTER_NAME"));
           enterNameLabel.getStyle().setBgTransparency(0);
           
           nameTextField = new ViberTextEdit() {

           	 /* (non-Javadoc)
        	 * @see com.sun.lwuit.TextArea#restoreCommands()
        	 */
        	protected void restoreCommands() {
        		 // Command changes only happen while the text field is inside a form.
        		 Form f = getComponentForm();
                 if (f != null) {
                  //create the commands
                  Command commands[] = {skipCmd, saveCmd};
                  f.changeCommands(commands);
                 }  
           	}
        	
           	/* (non-Javadoc)
        	 * @see com.sun.lwuit.TextArea#installCommands()
        	 */
        	protected void installCommands() {
        		// On non-touch devices, editing also offers Back so focus can leave the text
        		// field.
        		if(!Viber.isTouchScreenDevice()){
        			Form f = getComponentForm();
                    if (f != null) {
                     //create the commands
                     Command commands[] = {backCmd};
                     f.addCommands(commands);
                    }  
        		}  
           	}

           	/* (non-Javadoc)
        	 * @see com.jalreren.s40.ui.components.ViberTextEdit#pointerReleased(int, int)
        	 */
        	public void pointerReleased(int x, int y) {
        		
        		Form f = getComponentForm();
                if (f != null) {
                 //create the commands
                 Command commands[] = {skipCmd, saveCmd,backCmd};
                 f.changeCommands(commands);
                }  
        		super.pointerReleased(x, y);
        	}
        	
           };
           
           nameTextField.setMaxSize(MAX_NAME_LENGTH);  
           nameTextField.setText(userName);
             
           nameContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
           
           nameContainer.addComponent(enterNameLabel); 
           nameContainer.addComponent(nameTextField);

           // the photo icon button.
           photoBtn = new Button();
           initPhotoButton();
           Style photoBtnStyle = new Style();
           photoBtnStyle.setBorder(Border.createEmpty());
           photoBtnStyle.setBgTransparency(0);
           photoBtn.setPressedStyle(photoBtnStyle);
           photoBtn.setSelectedStyle(photoBtnStyle);
           photoBtn.setUnselectedStyle(photoBtnStyle);
           photoBtn.addActionListener(this);
           photoBtn.setFocusable(true);
           
	    	  userContainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
	          if (photoBtn != null) {
	          	 userContainer.addComponent(photoBtn);
	           }
	             
	           userContainer.addComponent(nameContainer);
       	    

           /******  COMMENT PART **********/
           //the comment image that appears under the user name and image.
           try {
        	   commentImage= Image.createImage("/img/details_comment.png");
			
           } catch (IOException e) {
			e.printStackTrace();
           }
           // the comment image
           commentLabel = new Label();
           commentLabel.setIcon(commentImage);
           commentLabel.getStyle().setBgTransparency(0);
           commentLabel.getStyle().setAlignment(Component.CENTER);
           
           // the top margin pushes the comment image towards the bottom of the screen
           int topMargin =    
        	   UIHelper.getScreenHeight(this) - enterDetailsLbl.getPreferredH() - userContainer.getPreferredH() - 2*commentImage.getHeight();
           if (topMargin < 0){
        	   topMargin = 0;
           }
           commentLabel.getStyle().setMargin(0, topMargin);
           
           /********* END OF COMMENT PART*********** */
           
           /********** the main container contains 3 cmps
            * 1) the enter details lable.
            * 2) the user name container ( photo icon, label and the name text box)
            * 3) the comment image
            */
           mainContainer = new Container(
      					new BoxLayout(BoxLayout.Y_AXIS));   
           
           mainContainer.addComponent(enterDetailsLbl);
           mainContainer.addComponent(userContainer);
           mainContainer.addComponent(commentLabel);
           addComponent(mainContainer);
              
           // command init and adding
         skipCmd  = new Command(resBundle.getString("SKIP"),8,1);
         saveCmd =  new Command(resBundle.getString("SAVE"),3,1);
         backCmd = new Command(resBundle.getString("BACK"),2,1);
         
         addCommandListener(this);
         addFocusListener(this);
         
         // Touch devices also get Back, which clears focus from the text field.
         if (!Viber.isTouchScreenDevice()) {
        	 //create the commands
			Command commands[] = { skipCmd, saveCmd };
			changeCommands(commands);
         }
         else {
        	 //create the commands
			Command commands[] = { skipCmd, saveCmd, backCmd};
			changeCommands(commands);
         }
    }
    
    /**
     * what to do when this screen paint completed.
     */
    protected void onShowCompleted() {
    
    	super.onShowCompleted();
    
    	// An empty name gets the focus so typing can start at once; otherwise focus goes to the
    	// photo button.
    	if ((nameTextField != null )&&(nameTextField.getContent().length() == 0))  {
    		nameTextField.requestFocus(); 
    		
    		// move the caret to be in the end of the text
    		nameTextField.setCaretPosition(nameTextField.getContent().length());
    	    	
		} 
    	else {
	    	//create the commands
			Command commands[] = { skipCmd, saveCmd };
			if (photoBtn != null) {
			   photoBtn.requestFocus();
			}
			changeCommands(commands);
		}
    }
    
    /*********************************************
     * 	HELPER  FUNCTION
     */
    
    /**
     * Initializing the user photo button icon, load profile icon.
     */
    private void initPhotoButton() {
    	
    	// use the photo path that was set before, if any
    	pathToPhoto = tempPath;
    	
    	updatePhotoButton(pathToPhoto);
    	
       
    }
    
    
   String pathToPhoto = null;
    
    
   private void updatePhotoButton( String path) {
	   Image image = null;
	   // pathToPhoto follows every update, including removal, so the saved photo and the Remove
	   // menu item match the icon.
	   pathToPhoto = path;
	   // user has no photo go to defaults
	   if (path == null) {
		   if (defaultImg == null) {
			   try {
				   defaultImg = Image.createImage("/img/user_photo_button.png");
			   } catch (IOException e) {
					e.printStackTrace();
			   }
		   }
		   image = defaultImg;
   
	   }
	   // user has a photo
	   else {
		   image = MediaContentHelper.getImageFromFile(pathToPhoto);
		   // Only the height is checked; larger images are scaled to 68x68 whatever their aspect
		   // ratio.
		   if (image != null && image.getHeight() > PHOTO_BTN_SIZES) {
		        image = image.scaled(PHOTO_BTN_SIZES, PHOTO_BTN_SIZES); 
		   }
	   }
		   
	   if (image != null) {
		   photoBtn.setIcon (image);
	   } 
	   else {
		   Logger.print("== DetailsScreen photo button image is null");
	   }
	   
   }
    
    /**
     * print the string str to trace
     * @param str
     */
    private void out(String str) {
    	Logger.print("DETAILE_SCREEN" + str);
    }
    
    /**
     * This method called to handle events occur on this screen.
     */
   /*
    * (non-Javadoc)
    * @see com.sun.lwuit.events.ActionListener#actionPerformed(com.sun.lwuit.events.ActionEvent)
    */
    public void actionPerformed(ActionEvent event) {
   	 Command cmd = event.getCommand();  
   	 if (cmd != null) {
   		 // check if the skip/ ok command is clicked.
   		 if (cmd == skipCmd ||cmd == saveCmd ) {
   			 
   			 if ( cmd == saveCmd ){
   				saveScreenData();
   			 }
   			 // show Main Screen
		     new MainScreenView();
		     // Listeners are removed and nameTextField is cleared, so this form must not handle
		     // events after this point.
		     release();
      	} 
   		 // check if the back command is clicked.
   		 else if (cmd == backCmd) {
			 // remove focus from the text box to go to touch mode.
   			setFocused(null);
   		}
   	}
   	// check if the photo button is clicked.
   	 else {
   		Component cmt = event.getComponent(); 
   		if (cmt != null && cmt.equals(photoBtn)){
   			 // The name is stored before leaving for the camera or gallery so a rebuilt screen can
   			 // restore it.
   			 userName = nameTextField.getText();
   	         ViberApplicationManager.getInstance().getPhotoManager().setPhotoManagerModeAndConversation(1,null);

   	         // create a menu with general options when clicked on
			 final String takePhoto = resBundle.getString("TAKE_PHOTO");
			 final String chooseFromGallery = resBundle.getString("CHOOSE_FROM_GALLERY");
			 final  String remove = resBundle.getString("REMOVE");

			 String[] items = {chooseFromGallery,takePhoto};

			 final ContextMenu cMenu = new ContextMenu(resBundle.getString("CHOOSE_PICTURE"), items);

			 // check if there is a photo set, you can remove it
			 if (pathToPhoto != null) {
				 cMenu.addItem(remove);
			 }

			 cMenu.setContextMenuListener(new ContextMenu.ContextMenuListener() {

				public void actionOnItemPerformed(String item) {
					
					cMenu.dispose();
					if (item.equals(takePhoto)){
						ViberApplicationManager.getInstance().getPhotoManager().takePhoto();
						// This form is released because a photo choice is expected to lead to a
						// new DetailsScreen.
						release();
					} else if (item.equals(chooseFromGallery)){
						ViberApplicationManager.getInstance().getPhotoManager().browseGallery();
						release();
					}
					else if (item.equals(remove)) {
						// remove the path to the photo
						tempPath = null;
						// update the button
						updatePhotoButton(tempPath);
					}

				}
			 });
			 cMenu.show();  
   		}
   		 
   	 }
    } 
   
    /**
     * take the updates from the screen and save them to the db in Settings Manager.
     */
    private void saveScreenData() {
    	//update user name
    	userName = nameTextField.getText();   	
	   	// The update is sent to the server only when the settings report a change.
	   	if(ViberSettings.getInstance().updateUserName(userName)) {
	   		ViberAPIFactory.getViberAPI().sendUpdateUserName(userName);
	   	}
	   	
	   	//update user photo
	   	if(ViberSettings.getInstance().updateUserPhoto(pathToPhoto)) {
	   		ViberAPIFactory.getViberAPI().sendUpdateUserPhoto(pathToPhoto);
	   	}
    	
    }
    
    public void release() {
    	removeCommandListener(this);	
    	photoBtn.removeActionListener(this);
    	removeFocusListener(this);
       	 nameTextField = null;	
    }



	public void focusGained(Component cmp) {
		if (cmp == photoBtn) {
			cmp.getStyle().setBorder(Border .createRoundBorder(ROUND_TICKNESS, ROUND_TICKNESS, COLOR_PURPLE));
		} 
		else if (cmp == fbDetailsButton) {
			fbDetailsButton.setIcon(fbDetailsFocus);
		}
		
	}
	/**
	 * Restores the unfocused look set in focusGained.
	 */
	public void focusLost(Component cmp) {
		if (cmp == photoBtn) {
			cmp.getStyle().setBorder(Border.createEmpty());
		} 
		else if (cmp == fbDetailsButton) {
			fbDetailsButton.setIcon(fbDetailsImg);
		}
		
	}
}

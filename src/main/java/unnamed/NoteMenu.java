/*
 * Runs a purchase screen driven by a script loaded from /smsmenu.s, which calls callApi with named
 * commands to build a button menu, show note text, store purchase settings, show timed cue boxes
 * and send SMS. Each frame, update reads keys and tickWait advances timers according to mode, and
 * paint draws that mode: 0 an unfolding button menu, 1 a text page, 2 a centred cue box, 3 a note
 * list switched with keys. Commands that must wait suspend their ApiArgs with setRunning(false)
 * and keep it in pendingCall or buyCall until a timer, the SMS worker thread or a key press
 * resumes it.
 */
package unnamed;

import basic.BeginMidlet;
import phone.SmsSender;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NoteMenu extends BaseCanvas
  implements Runnable, ScriptCallback
{
  public static String defaultTitle = "test";

  public static String supportPhone = "10000000000";

  /**
   * Target and message handed to the worker thread; sendSms sets both before starting it and run
   * reads them.
   */
  private String sessionName;

  private String apiArgs;

  /**
   * A new thread is created for each sendSms call.
   */
  Thread worker;

  /**
   * Amount required for the current note; showText subtracts noteNum from it to get the shortfall
   * passed to the layout.
   */
  public static byte noteTotal;

  /**
   * True after setNoteAString and false after setNoteString; loadDesc uses it to pick which text
   * to lay out again.
   */
  public boolean useTable = false;

  private byte noteCount;

  /**
   * One row per note: [0] the required count as a decimal string, [1] the label drawn in the mode
   * 3 list, [2] the description text.
   */
  private String[][] noteTable;

  public static int noteId;

  /**
   * Set to 1 by setBuyTKResult, set back to 0 when the buy page is left with the back key, and
   * returned by getBuyTKResult.
   */
  public static byte 购买结果;

  /**
   * 0 before and during a send, then 2 if SmsSender.send returned true and 1 if it returned false.
   */
  public int state = 0;

  /**
   * Saved as a whole by saveNoteSettings: index 0 holds moneyMultiple, 1 noteNum, 2 shield, 3
   * discount.
   */
  public static byte[] noteSettings = { 1, 0, 0, 100, 0 };

  public static byte moneyMultiple = 1;

  public static byte noteNum = 0;

  public static byte shield = 0;

  public static byte discount = 100;

  public ActionListener eventSink;

  /**
   * Rows of [id as decimal string, label], sized by initButton and filled in call order by
   * addNoteButton; null after resetMenu.
   */
  private String[][] menuItems;

  private int menuCount;

  /**
   * Set to this by bindListener and passed to GameView.moveActorToFront, so bindListener has to
   * run before any command that brings the screen forward.
   */
  private NoteMenu instance;

  public short mode;

  /**
   * showText copies mode here so loadDesc can return from the cue box to the text mode shown
   * before it.
   */
  public short lastMode;

  public short subMode;

  /**
   * Visible height of the mode 0 menu frame; paint grows it by 20 per call up to the full menu
   * height.
   */
  private short scrollHeight;

  private short itemWidth;

  /**
   * Row index in mode 0, but also holds 5, 6, 8 or 10 when set by toNoteBuyTK or showPage;
   * getSelect returns those values directly and the back key uses them to choose where to leave.
   */
  private byte selected;

  public TextLayout textBox;

  public ApiArgs smsMenu;

  public ApiArgs pendingCall;

  public ApiArgs buyCall;

  private String noteText;

  private String cueText;

  private boolean sendMode = false;

  /**
   * Number of tickCue calls to wait before resuming pendingCall; cueElapsed counts them.
   */
  private int cueTimeout;

  private int cueElapsed;

  private int linesPerPage;

  private int textScroll;

  private int lineCount;

  private int itemIndex;

  /**
   * Counts tickWait calls in modes 1 and 3; the text scrolls one line each time it reaches a
   * multiple of 50.
   */
  private int frameCount;

  private Image smsBack;

  private Sprite smsSprite;

  /**
   * In modes 1 and 3, paint redraws the background and note list only while this is set.
   */
  private boolean needRedraw;

  private Sprite arrowSprite;

  private int noteIndex;

  /**
   * Must be called before commands that use eventSink or instance.
   */
  public void bindListener(ActionListener sink)
  {
    this.eventSink = sink;
    this.instance = this;
  }

  /**
   * Loads the images and sprites that paint uses; the shared ShopMenu images go into static
   * fields, and the nine arrow images load only while that array is still null.
   */
  public void initResources() {
    this.menuCount = 0;
    this.scrollHeight = 0;
    this.selected = 0;
    this.textBox = new TextLayout();
    // The widest label plus 20 gives 10 pixels of margin on each side, matching the x + 10 text
    // offset and itemWidth - 20 separators in paint.
    this.itemWidth = ((short)(GameView.smallFont.stringWidth("购买至宗贵宾卡") + 20));
    ShopMenu.block4Image = SpriteLoader.loadImage(ShopMenu.block4Image, "/ui/block4.png");
    ShopMenu.panelTile = SpriteLoader.loadImage(ShopMenu.panelTile, "/ui/mainBlock2.png");
    ShopMenu.softKeyImage = SpriteLoader.loadImage(ShopMenu.softKeyImage, "/ui/selorback.png");
    this.smsBack = SpriteLoader.loadImage(this.smsBack, "/ui/smsBack.png");
    this.smsSprite = SpriteLoader.createSprite("/ui/smsBack.sprite", this.smsBack);
    this.arrowSprite = SpriteLoader.loadSprite("/battle/ui/jiantou.sprite", "/battle/ui/jiantou.png");
    if (ShopMenu.arrowImages == null) {
      ShopMenu.arrowImages = new Image[9];

      for (int i = 0; i < ShopMenu.arrowImages.length; i++)
        ShopMenu.arrowImages[i] = SpriteLoader.loadImage(ShopMenu.arrowImages[i], 
          new StringBuffer().append("/ui/arrow").append(i).append(".png").toString());
    }
  }

  public void openSmsMenu()
  {
    this.smsMenu = SpriteLoader.loadScript("/smsmenu.s", this);
    if (this.smsMenu != null)
      this.smsMenu.invoke("init");
  }

  public NoteMenu()
  {
    this.state = 0;
    this.worker = null;
  }

  /**
   * Returns at once; the send result reaches the script later, when run writes it into pendingCall
   * and resumes that call.
   */
  public void sendSms(String message, String target)
  {
    this.apiArgs = message;
    this.sessionName = target;
    this.state = 0;
    this.worker = new Thread(this);
    this.worker.start();
  }

  public final int getState() {
    return this.state;
  }

  /**
   * Sends through the phone's SMS sending (SmsSender) and reports its answer to the waiting script
   * call, then resumes it: state 2 paid, 1 unpaid.
   */
  public void run() {
    this.state = SmsSender.send(this.apiArgs, this.sessionName) ? 2 : 1;
    // pendingCall has to be set before sendSms starts the thread; the sendSMS command does this.
    this.pendingCall.returnInt(this.state);
    this.pendingCall.setRunning(true);
  }

  /**
   * Dispatches one script command by exact name; arguments are read with nextInt and nextString in
   * the order the script pushed them, and results go back with returnInt or returnBool. Names not
   * matched here, and setNoteTKString, do nothing.
   */
  public void callApi(ApiArgs args, String command)
  {
    System.out.println(new StringBuffer().append("note callApi:").append(command).toString());
    if (command.equals("initButton"))
    {
      // Only allocates the rows; menuCount is not reset here, so it must already be 0 for
      // addNoteButton to fill from the first row.
      this.menuItems = new String[args.nextInt()][2];
    }
    else if (command.equals("addNoteButton"))
    {
      addMenuItem(args.nextString(), args.nextInt());
    }
    else if (command.equals("toNoteDraw"))
    {
      kind = 1;
      this.mode = 0;

      GameView.moveActorToFront(this.instance);
    }
    else if (command.equals("getSelect"))
    {
      // The special selection values are returned as they are; any other value is a row index, and
      // the row's stored id is returned instead, e.g. row 2 holding "7" returns 7.
      if ((this.selected == 10) || (this.selected == 6) || (this.selected == 5) || (this.selected == 8))
      {
        args.returnInt(this.selected);
      }
      else
      {
        if (this.menuItems != null)
        {
          args.returnInt(Integer.parseInt(this.menuItems[this.selected][0]));
        }
      }
    }
    else if (command.equals("setNoteString"))
    {
      noteTotal = (byte)args.nextInt();
      noteId = args.nextInt();
      this.noteText = args.nextString();
      this.itemIndex = 0;
      this.frameCount = 0;
      markDirty();
      this.useTable = false;

      // Mode 1 page, laid out with height screenHeight - 30.
      showText(this.noteText, (byte)1, GameView.screenHeight - 30);
      GameView.moveActorToFront(this.instance);
    }
    else if (command.equals("setNoteAString"))
    {
      this.noteIndex = 0;
      noteId = args.nextInt();
      this.noteCount = ((byte)args.nextInt());
      this.noteTable = new String[this.noteCount][3];
      // Triples arrive last row first: with three notes the reads fill rows 2, 1 and 0 in that
      // order.
      for (int i = this.noteCount - 1; i >= 0; i--)
      {
        this.noteTable[i][0] = String.valueOf(args.nextInt());
        this.noteTable[i][1] = args.nextString();
        this.noteTable[i][2] = args.nextString();
      }
      this.noteText = args.nextString();
      // The first note shown is row 0, so its required count becomes noteTotal.
      noteTotal = (byte)Integer.parseInt(this.noteTable[this.noteIndex][0]);
      this.itemIndex = 0;
      this.frameCount = 0;
      markDirty();
      this.useTable = true;

      showText(this.noteTable[this.noteIndex][2], (byte)3, 180);
      GameView.moveActorToFront(this.instance);
    }
    else if (!command.equals("setNoteTKString"))
    {
      if (command.equals("getNoteAllNum"))
      {
        args.returnInt(noteTotal);
      }
      else if (command.equals("getNoteNum"))
      {
        args.returnInt(noteNum);
      }
      else if (command.equals("setNoteNum"))
      {
        noteNum = (byte)args.nextInt();
        noteSettings[1] = noteNum;
        // Each setter stores its value in the matching noteSettings slot and saves the whole array
        // at once.
        saveNoteSettings();
      }
      else if (command.equals("setMoneyMultiple"))
      {
        moneyMultiple = (byte)args.nextInt();
        noteSettings[0] = moneyMultiple;
        saveNoteSettings();
      }
      else if (command.equals("setShield"))
      {
        // Takes no argument from the script; the flag can only be set to 1 here.
        shield = 1;
        noteSettings[2] = shield;
        saveNoteSettings();
      }
      else if (command.equals("setDiscount"))
      {
        discount = (byte)args.nextInt();
        noteSettings[3] = discount;
        saveNoteSettings();
      }
      else if (command.equals("getDiscount"))
      {
        args.returnInt(discount);
      }
      else if (command.equals("getShield"))
      {
        args.returnInt(shield);
      }
      else if (command.equals("getMoneyMultiple"))
      {
        args.returnInt(moneyMultiple);
      }
      else if (command.equals("toNoteCue"))
      {
        this.cueTimeout = args.nextInt();
        this.cueText = args.nextString();
        this.mode = 2;
        this.subMode = 0;
        // The script call stays suspended until tickCue has counted cueTimeout frames and resumes
        // it.
        this.pendingCall = args;
        this.sendMode = false;
        args.setRunning(false);
      }
      else if (command.equals("sendSMS"))
      {
        String message = args.nextString();
        String target = args.nextString();
        // The call is suspended and stored before sendSms starts the thread, since run reads
        // pendingCall and resumes it.
        args.setRunning(false);
        this.pendingCall = args;
        sendSms(message, target);
      }
      else if (command.equals("loadMain"))
      {
        // With no menu built yet, the script's init function is run to build one; otherwise the
        // existing menu is shown again.
        if (this.menuItems == null)
        {
          if (this.smsMenu == null)
            this.smsMenu = SpriteLoader.loadScript("/smsmenu.s", this);
          this.smsMenu.invoke("init");
        }
        else {
          this.mode = 0;
        }
      }
      else if (command.equals("toSendCue"))
      {
        this.cueText = args.nextString();
        // sendMode stops tickCue from resuming any call while this cue is up.
        this.sendMode = true;
        this.mode = 2;
        this.subMode = 1;
      }
      else if (command.equals("loadDesc"))
      {
        // Returns to the text mode recorded by showText and lays its text out again from the top.
        this.mode = this.lastMode;
        this.itemIndex = 0;
        this.frameCount = 0;
        if (this.useTable)
          showText(this.noteTable[this.noteIndex][2], (byte)3, 180);
        else
          showText(this.noteText, (byte)1, GameView.screenHeight - 30);
      }
      else if (command.equals("reliveAll"))
      {
        int i = 1;
        resetMenu();
        this.eventSink.handleEvent(1601, 1901, i, null);
      }
      else if (command.equals("toReturn"))
      {
        if (this.selected == 6)
          this.eventSink.handleEvent(1701, 1901, 0, null);
        else if (this.selected == 5)
        {
          this.eventSink.handleEvent(1201, 0, 0, null);
          // The buy call suspended by toNoteBuyTK is resumed here.
          this.buyCall.setRunning(true);
        }
        else if (this.selected == 8)
        {
          this.eventSink.handleEvent(1601, 1901, 2, null);
        }

        resetMenu();
      }
      else if (command.equals("toNoteBuyTK"))
      {
        // Shows the mode 1 page with selection 5 and keeps the call suspended until the back key
        // or toReturn resumes buyCall.
        this.mode = 1;
        this.selected = 5;
        this.itemIndex = 0;
        this.frameCount = 0;
        this.buyCall = args;
        args.setRunning(false);
        GameView.moveActorToFront(this.instance);
      }
      else if (command.equals("initSms"))
      {
        this.eventSink.handleEvent(1901, 5, 0, null);
      }
      else if (command.equals("setBuyTKResult"))
      {
        购买结果 = 1;
      }
      else if (command.equals("getBuyTKResult"))
      {
        args.returnInt(购买结果);
      }
      else if (command.equals("isOutMoneyMax"))
      {
        // Reports true once Avatar.money has reached 9999999.
        if (Avatar.money >= 9999999)
          args.returnBool(true);
        else
          args.returnBool(false);
      }
    }
  }

  /**
   * Lays out text for a text mode and switches to it. Mode 1 uses noteTotal - noteNum and mode 3
   * the current row's required count minus noteNum, both floored at 0: required 5 with noteNum 2
   * gives 3, with noteNum 7 gives 0. That shortfall and noteNum go to layoutText with width
   * screenWidth - 40.
   */
  private void showText(String text, byte textMode, int height)
  {
    int missing = 0;
    switch (textMode) {
    case 1:
      missing = noteTotal - noteNum;
      if (missing < 0)
        missing = 0;
      break;
    case 2:
    default:
      break;
    case 3:
      missing = Integer.parseInt(this.noteTable[this.noteIndex][0]) - noteNum;
      if (missing < 0) {
        missing = 0;
      }
 
    }
    // linesPerPage, the number of lines that fit on one page, is used by tickWait when it decides
    // whether to scroll.
    this.linesPerPage = this.textBox.layoutText(text, GameView.screenWidth - 40, height, missing, 
      noteNum);
    this.lineCount = this.textBox.getLineCount();

    this.textScroll = 0;
    this.mode = textMode;
    this.lastMode = this.mode;
  }

  private void addMenuItem(String label, int id)
  {
    this.menuItems[this.menuCount][0] = String.valueOf(id);
    this.menuItems[this.menuCount][1] = label;
    this.menuCount += 1;
  }

  public void update()
  {
    switch (this.mode) {
    case 0:
      updateMainMenu();
      break;
    case 1:
      updateTextPage();
      break;
    case 2:
      updateSubMode();
      break;
    case 3:
      navigateArrows();
    }
  }

  /**
   * Runs the shared soft-key handling first, then one key mask steps noteIndex back and another
   * forward, both wrapping: with three notes, index 0 stepped back becomes 2 and index 2 stepped
   * forward becomes 0. Each step resets the scroll and shows the new note's text and required
   * count.
   */
  private void navigateArrows() //change note
  {
    handleMenuKeys();

    if (KeyState.consumePressed(16896))
    {
      if (this.noteIndex > 0)
        this.noteIndex -= 1;
      else
        this.noteIndex = (this.noteTable.length - 1);
      this.textScroll = 0;
      noteTotal = (byte)Integer.parseInt(this.noteTable[this.noteIndex][0]);
      showText(this.noteTable[this.noteIndex][2], (byte)3, 180);
      markDirty();
    }
    else if (KeyState.consumePressed(8200))
    {
      if (this.noteIndex < this.noteTable.length - 1)
      {
        this.noteIndex += 1;
        markDirty();
      }
      else
      {
        this.noteIndex = 0;
        markDirty();
      }
      this.textScroll = 0;
      noteTotal = (byte)Integer.parseInt(this.noteTable[this.noteIndex][0]);
      showText(this.noteTable[this.noteIndex][2], (byte)3, 180);
      markDirty();
    }
    else
    {
      KeyState.resetPressed();
    }
  }

  private void updateTextPage()
  {
    handleMenuKeys();
    KeyState.resetPressed();
  }

  /**
   * Only subMode 0 has a handler and it does nothing; cue timing happens in tickCue.
   */
  private void updateSubMode()
  {
    switch (this.subMode) {
    case 0:
      idleSubMode();
    }
  }

  private void idleSubMode()
  {
  }

  /**
   * One key mask runs the script's sms function, loading the script again if resetMenu dropped it.
   * The other leaves according to selected, calling resetMenu before notifying eventSink;
   * selection 5 also clears the buy result and resumes buyCall, and any other selection returns to
   * the mode 0 menu.
   */
  private void handleMenuKeys()
  {
    if (KeyState.consumePressed(393280))
    {
      if (this.smsMenu == null)
        this.smsMenu = SpriteLoader.loadScript("/smsmenu.s", this);
      this.smsMenu.invoke("sms");
    }
    else if (KeyState.consumePressed(524288))
    {
      if (this.selected == 10) {
        resetMenu();
        this.eventSink.handleEvent(1601, 1901, 0, null);
      } else if (this.selected == 8) {
        resetMenu();
        this.eventSink.handleEvent(1601, 1901, 3, null);
      } else if (this.selected == 5) {
        resetMenu();
        this.eventSink.handleEvent(1201, 0, 0, null);
        购买结果 = 0;
        this.buyCall.setRunning(true);
      } else if (this.selected == 6) {
        resetMenu();
        this.eventSink.handleEvent(1701, 1901, 0, null);
      } else {
        this.mode = 0;
      }
    }
  }

  private void markDirty()
  {
    this.needRedraw = true;
  }

  /**
   * The full height is font height + 10 per row: a 12 pixel font with 4 rows gives 88, which paint
   * reaches after five calls (20, 40, 60, 80, 88). Until then keys are not read.
   */
  private void updateMainMenu() {
    short fullHeight = (short)((GameView.smallFont.getHeight() + 10) * this.menuItems.length);
    // ignore keys until the menu has fully unfolded
    if (this.scrollHeight < fullHeight) {
      return;
    }
    // One key mask moves the selection back and another forward, both wrapping past the ends.
    if (KeyState.consumePressed(8200))
    {
      if (this.selected <= 0)
        this.selected = (byte)(this.menuItems.length - 1);
      else
        this.selected = (byte)(this.selected - 1);
    }
    else if (KeyState.consumePressed(16896))
    {
      if (this.selected >= this.menuItems.length - 1)
        this.selected = 0;
      else
        this.selected = (byte)(this.selected + 1);
    }
    else if (KeyState.consumePressed(524288))
    {
      resetMenu();
      // Which exit event is sent depends on whether the midlet's previous code is 1701.
      if (BeginMidlet.getInstance().previousCode == 1701) {
        this.eventSink.handleEvent(1701, 1901, 0, null);
      }
      else {
        this.eventSink.handleEvent(1201, 0, 0, null);
      }
    }
    else if (KeyState.consumePressed(393280))
    {
      if (this.smsMenu == null)
        this.smsMenu = SpriteLoader.loadScript("/smsmenu.s", this);
      this.smsMenu.invoke("main");
    }
    else
    {
      KeyState.resetPressed();
    }
  }

  /**
   * Clears the menu and drops the script, the background image and both sprites, so initResources
   * has to run again before modes 1 or 3 are painted.
   */
  public void resetMenu()
  {
    this.menuCount = 0;
    this.scrollHeight = 0;
    this.selected = 0;
    this.itemWidth = ((short)(GameView.smallFont.stringWidth("购买至宗贵宾卡") + 20));

    this.menuItems = null;

    this.smsMenu = null;

    this.smsBack = null;
    this.smsSprite = null;

    this.arrowSprite.dispose();
    this.arrowSprite = null;
  }

  /**
   * Scrolls one line every 50 frames while the text has more lines than a page, and wraps back to
   * 0 once the page would run past the end: with 10 lines and 4 per page the scroll goes 0 to 6,
   * and at 7 (7 + 4 > 10) it is reset to 0.
   */
  public void tickWait() {
    switch (this.mode) {
    case 1:
    case 3:
      this.frameCount += 1;
 
      if (((this.textScroll + this.linesPerPage < this.lineCount) || (this.textScroll > 0)) && (this.frameCount % 50 == 0))
      {
        this.textScroll += 1;
        markDirty();
      }
      if (this.textScroll == 0)
        break;
      if (this.textScroll + this.linesPerPage > this.lineCount)
        this.textScroll = 0;

      break;
    case 2:
      tickCue();
    }
  }

  /**
   * Outside send mode, counts frames up to cueTimeout, then resumes the suspended script call and
   * zeroes both counters; in send mode it only zeroes them. The mode stays 2 in both cases.
   */
  public void tickCue() {
    switch (this.subMode) {
    case 0:
      if (!this.sendMode)
      {
        if (this.cueElapsed < this.cueTimeout) {
          this.cueElapsed += 1;
        }
        else {
          this.pendingCall.setRunning(true);
          this.cueElapsed = 0;
          this.cueTimeout = 0;
        }

      }
      else
      {
        this.cueElapsed = 0;
        this.cueTimeout = 0;
      }
    case 1:
    }
  }

  public void onLeave()
  {
  }

  public void paintOverlay(Graphics graphics)
  {
  }

  /**
   * Draws the current mode. In mode 0 each call unfolds the menu frame by 20 pixels around the
   * screen centre, and the clip hides rows below the unfolded height.
   */
  public void paint(Graphics graphics)
  {
    switch (this.mode) {
    case 0:
      short fullHeight = (short)((GameView.smallFont.getHeight() + 10) * this.menuItems.length);
      this.scrollHeight = ((short)Math.min(this.scrollHeight + 20, fullHeight));
      short x = (short)((GameView.screenWidth - this.itemWidth) / 2);
      short y = (short)((GameView.screenHeight - this.scrollHeight) / 2);
      ShopMenu.drawFrame(graphics, x, y, this.itemWidth, this.scrollHeight);

      graphics.setClip(x, y, this.itemWidth, this.scrollHeight);
      if (this.menuItems != null)
      {
        short row = 0;
        for (row = 0; row < this.menuItems.length; row++) {
          // The selected row is drawn 2 pixels higher and in a different colour; separators go
          // between rows but not after the last one.
          if (row == this.selected)
          {
            graphics.setColor(16776960);
            graphics.drawString(this.menuItems[row][1], x + 10, y + 6, 20);
          }
          else
          {
            graphics.setColor(3729433);
            graphics.drawString(this.menuItems[row][1], x + 10, y + 8, 20);
          }
          graphics.setColor(7845584);
          if (row < this.menuItems.length - 1) graphics.fillRect(x + 10, y + 5 + GameView.smallFont.getHeight() + 4, this.itemWidth - 20, 2);
          y += GameView.smallFont.getHeight() + 10;
        }
      }
 
      break;
    case 1:
      if (this.needRedraw)
      {
        graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        graphics.setColor(860728);
        graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        this.smsSprite.drawAt(graphics, 0, 0);

        graphics.setColor(1588829);
        graphics.fillRect(35, 25, GameView.screenWidth - 70, GameView.screenHeight - 50);

        // Minus binds tighter than the shift, so this centres a 142 by 97 region of smsBack; the
        // vertical offset uses the whole image height.
        Drawing.drawRegion(graphics, this.smsBack, GameView.screenWidth - 142 >> 1, GameView.screenHeight - this.smsBack.getHeight() >> 1, 0, 0, 142, 97);
      }

      // The soft-key image holds two labels stacked; the left corner is anchored bottom-left
      // (BOTTOM|LEFT) and clipped to its lower half, the right corner anchored top-right
      // (TOP|RIGHT) and clipped to its upper half.
      graphics.setClip(3, GameView.screenHeight - ShopMenu.softKeyImage.getHeight() / 2 - 3, 
        ShopMenu.softKeyImage.getWidth(), ShopMenu.softKeyImage.getHeight() / 2);
      graphics.drawImage(ShopMenu.softKeyImage, 3, GameView.screenHeight - 3, 36);
      graphics.setClip(GameView.screenWidth - ShopMenu.softKeyImage.getWidth() - 3, GameView.screenHeight - ShopMenu.softKeyImage.getHeight() / 2 - 3, 
        ShopMenu.softKeyImage.getWidth(), ShopMenu.softKeyImage.getHeight() / 2);
      graphics.drawImage(ShopMenu.softKeyImage, GameView.screenWidth - 3, GameView.screenHeight - ShopMenu.softKeyImage.getHeight() / 2 - 3, 24);
      graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);

      this.textBox.drawText(graphics, 20, 20, this.textScroll);
      break;
    case 2:
      int boxWidth = 0;
      // The box fits the cue text plus the width of one extra glyph as margin, capped at
      // screenWidth - 40; the text is laid out again on every paint.
      if (Fonts.smallFont.stringWidth(this.cueText) > GameView.screenWidth - 40)
        boxWidth = GameView.screenWidth - 40;
      else {
        boxWidth = Fonts.smallFont.stringWidth(new StringBuffer().append(this.cueText).append("我").toString());
      }
      if (this.textBox == null)
        this.textBox = new TextLayout();
      this.textBox.setColor(3729433);

      this.textBox.layoutText(this.cueText.trim(), boxWidth, GameView.screenHeight, 0, 0);
      // Height comes from the static line array filled by the layoutText call just above.
      int boxHeight = (GameView.fontHeight + 5) * TextLayout.lines.length;

      ShopMenu.drawPanel(graphics, (GameView.screenWidth - boxWidth) / 2, (GameView.screenHeight - boxHeight) / 2, boxWidth, boxHeight, 1919342);

      this.textBox.drawText(graphics, (GameView.screenWidth - boxWidth) / 2 - 7 + Fonts.smallFont.stringWidth("我") / 2, (GameView.screenHeight - boxHeight) / 2 - 7 + 3, 0);
      break;
    case 3:
      if (this.needRedraw)
      {
        graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        graphics.setColor(860728);
        graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        this.smsSprite.drawAt(graphics, 0, 0);

        graphics.setColor(1588829);
        graphics.fillRect(35, 25, GameView.screenWidth - 70, GameView.screenHeight - 50);

        Drawing.drawRegion(graphics, this.smsBack, GameView.screenWidth - 142 >> 1, GameView.screenHeight - this.smsBack.getHeight() >> 1, 0, 0, 142, 97);

        graphics.setColor(3729433);
        graphics.drawString(this.noteText, 30, 30, 0);

        // Row m is drawn at 40 + (font height + 4) * (m + 1), centred horizontally (TOP|HCENTER);
        // the selected row sits 2 pixels higher, with the arrow sprite at x 65 advancing one step
        // each time it is drawn.
        for (int m = 0; m < this.noteTable.length; m++) {
          if (m == this.noteIndex)
          {
            graphics.setColor(16776960);
            graphics.drawString(this.noteTable[this.noteIndex][1], GameView.screenWidth / 2, 38 + (Fonts.smallFont.getHeight() + 4) * (m + 1), 17);
            this.arrowSprite.drawAt(graphics, 65, 40 + (Fonts.smallFont.getHeight() + 4) * (m + 1));
            this.arrowSprite.advance();
          }
          else
          {
            graphics.setColor(3729433);
            graphics.drawString(this.noteTable[m][1], GameView.screenWidth / 2, 40 + (Fonts.smallFont.getHeight() + 4) * (m + 1), 17);
          }
        }

        this.textBox.drawText(graphics, 20, 120, this.textScroll);
      }

      graphics.setClip(3, GameView.screenHeight - ShopMenu.softKeyImage.getHeight() / 2 - 3, 
        ShopMenu.softKeyImage.getWidth(), ShopMenu.softKeyImage.getHeight() / 2);
      graphics.drawImage(ShopMenu.softKeyImage, 3, GameView.screenHeight - 3, 36);
      graphics.setClip(GameView.screenWidth - ShopMenu.softKeyImage.getWidth() - 3, GameView.screenHeight - ShopMenu.softKeyImage.getHeight() / 2 - 3, 
        ShopMenu.softKeyImage.getWidth(), ShopMenu.softKeyImage.getHeight() / 2);
      graphics.drawImage(ShopMenu.softKeyImage, GameView.screenWidth - 3, GameView.screenHeight - ShopMenu.softKeyImage.getHeight() / 2 - 3, 24);
      graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
    }
  }

  public void saveNoteSettings()
  {
    SaveManager.saveBuyRecord(noteSettings);
  }

  /**
   * Only action 1 is handled: it stores the given selection and runs the script's main function,
   * loading the script if it is not held.
   */
  public void showPage(short action, byte selection)
  {
    switch (action) {
    case 1:
      this.selected = selection;
      if (this.smsMenu == null)
        this.smsMenu = SpriteLoader.loadScript("/smsmenu.s", this);
      this.smsMenu.invoke("main");
    }
  }
}

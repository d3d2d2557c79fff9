/*
 * Runs the title and main menu screen as a state machine whose content comes from a script.
 * initialize loads the script with this object as its callback and invokes init. The script then
 * calls callApi by name to load images and sprites, to register which option index means which
 * action, and to mark the screen loaded with initEnd. Each frame, update routes key input to one
 * handler per state and paint draws that state, and both read the shared state, selectIndex,
 * confirmCursor and scroll fields. Choices leave the screen through listener events, through named
 * script functions on navigator, or through BeginMidlet and GameView flags.
 */
package unnamed;

import basic.BeginMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuScreen extends BaseCanvas implements ScriptCallback
{
    Image background;
    Image anyStartImage;
    Image selectBackImage;
    byte confirmCursor;
    /**
     * Drawn in the menu state at the bottom centre, where addSelectButton places it; its frame is
     * set to 1 or 2 when the selection moves.
     */
    private Sprite selectSprite;
    private Sprite menuSprite;
    /**
     * Option positions set by the register commands in callApi. A field the script never registers
     * stays 0, and because newGameIndex is checked first, option 0 then means new game.
     */
    private byte newGameIndex;
    private byte readMsIndex;
    private byte teachIndex;
    private byte aboutIndex;
    private byte helpIndex;
    private byte moreIndex;
    private byte exitIndex;
    /**
     * Script handle returned by loadScript; menu choices call named script functions on it, and it
     * must be set by initialize before any menu key is handled.
     */
    private ApiArgs navigator;
    private TextLayout synopsisLayout;
    private String synopsisText;
    /**
     * Line counts from setupSynopsis: visibleLines is how many lines fit in the box, totalLines
     * how many the text needs, and scrollOffset the first line shown, kept between 0 and
     * totalLines - visibleLines by the scroll keys.
     */
    private short visibleLines;
    private short scrollOffset;
    private short totalLines;
    /**
     * Blink counters for the synopsis arrows, reset when a synopsis opens; each arrow shows its
     * alternate image on every tenth painted frame.
     */
    private short frameTick;
    private short arrowTick;
    /**
     * Static so it outlives this screen; set together with GameView.openUrl when the more-games
     * prompt is accepted.
     */
    public static String pendingUrl;
    private String endGameUrl;
    private String moreUrl;
    private boolean moreHasNext;
    private boolean endGameFlag = false;
    private boolean loaded = false;
    private Image currentFrame;
    /**
     * Counts paint calls in the press-any-key state; it drives the prompt blink and holds back
     * input until it reaches 5.
     */
    private int waitTimer = 0;
    private Image[] selectImages;
    private int selectIndex;
    private boolean dirty;
    // 0 menu, 1 default name prompt, 2 press any key, 3 synopsis, 4 more games prompt, 5 exit prompt
    private byte state;
    /**
     * Set to 5 when the exit prompt opens the more-games prompt, so that prompt knows which URL
     * to open and where No should lead.
     */
    private byte returnState;

    /**
     * No range check here; the value must be below selectImages.length before the menu state
     * paints, or the array lookup fails.
     */
    public void setSelectIndex(int selectIndex)
    {
        this.selectIndex = selectIndex;
        dirty = true;
    }

    /**
     * Starts in the press-any-key state and loads the images shared through ShopMenu: two panel
     * tiles, nine arrow frames named arrow0.png to arrow8.png, and the soft-key image.
     */
    public MainMenuScreen()
    {
        kind = 1;
        state = 2;
        dirty = true;
        ShopMenu.panelTile = SpriteLoader.loadImage(ShopMenu.panelTile, "/ui/mainBlock2.png");
        ShopMenu.frameTile = SpriteLoader.loadImage(ShopMenu.frameTile, "/ui/yellowB.png");
        // The arrow array is created only once and kept in ShopMenu, but loadImage is still called
        // for every slot each time a menu screen is built.
        if (ShopMenu.arrowImages == null)
            ShopMenu.arrowImages = new Image[9];
        for (int i = 0; i < ShopMenu.arrowImages.length; i++)
            ShopMenu.arrowImages[i] = SpriteLoader.loadImage(ShopMenu.arrowImages[i], (new StringBuffer()).append("/ui/arrow").append(i).append(".png").toString());
        ShopMenu.softKeyImage = SpriteLoader.loadImage(ShopMenu.softKeyImage, "/ui/selorback.png");
    }

    /**
     * Until initEnd sets loaded, only a loading message is drawn. After that the background and
     * menu sprite go down first when dirty, then the layer for the current state on top.
     */
    public void paint(Graphics g)
    {
        if (loaded)
        {
            if (dirty)
            {
                g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                // Anchor 20 is TOP|LEFT, so the background covers the screen from its top-left
                // corner.
                g.drawImage(background, 0, 0, 20);
                menuSprite.drawAt(g, 0, 0);
                // Advancing after each draw moves the menu animation one frame per paint call.
                menuSprite.advance();
            }
            switch (state)
            {
                default:
                    break;

                case 2: // '\002'
                    // waitTimer % 5 > 1 holds for remainders 2, 3 and 4, so the prompt shows on
                    // three of every five frames. Anchor 33 is BOTTOM|HCENTER, 12 px above the
                    // screen bottom.
                    if (waitTimer++ % 5 > 1)
                        g.drawImage(anyStartImage, GameView.screenWidth / 2, GameView.screenHeight - 12, 33);
                    dirty = true;
                    break;

                case 0: // '\0'
                    // The option image comes from selectImages, which the script sized through
                    // getSelectNum; selectIndex must stay inside it.
                    currentFrame = selectImages[selectIndex];
                    selectSprite.draw(g);
                    // A non-zero action plays once: when it reaches its last frame the sprite
                    // returns to action 0, frame 0.
                    if (selectSprite.getAction() != 0 && selectSprite.getFrame() >= selectSprite.getFrameCount() - 1)
                    {
                        selectSprite.setFrame(0);
                        selectSprite.setAction(0);
                    }
                    selectSprite.advance();
                    g.setColor(0xff);
                    g.drawImage(currentFrame, GameView.screenWidth / 2, GameView.screenHeight - 12, 33);
                    break;

                // Default-name prompt: a black screen, a panel sized from a fixed reference
                // string, a title, the default name centred on row 1, and option rows 2 and 3,
                // with the row at confirmCursor highlighted.
                case 1: // '\001'
                {
                    g.setColor(0);
                    g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                    String options[] = {
                        "\u662F", "\u5426"
                    };
                    int maxLineW = GameView.smallFont.stringWidth("\u662F\u662F\u5426\u4F7F\u7528\u9ED8\u8BA4\u540D\u5B57\u5426");
                    // + binds tighter than <<, so this is four rows of font height plus 4, plus 5.
                    // A 12 px font gives (12 + 4) * 4 + 5 = 69.
                    int bgH = (GameView.smallFont.getHeight() + 4 << 2) + 5;
                    int lineW = maxLineW;
                    // - binds tighter than >>, so these centre the panel; a 240 px screen with a
                    // 150 px panel gives bgX = 45.
                    int bgX = GameView.screenWidth - lineW >> 1;
                    int bgY = GameView.screenHeight - bgH >> 1;
                    ShopMenu.drawPanel(g, bgX, bgY, lineW, bgH, 0x1d486e);
                    g.setColor(0x37eb1a);
                    String title = "\u662F\u5426\u4F7F\u7528\u9ED8\u8BA4\u540D\u5B57";
                    // The title is inset from the panel edge by the width of options[0] and sits 4
                    // px below its top.
                    g.drawString(title, bgX + GameView.smallFont.stringWidth("\u662F"), bgY + 4, 0);
                    g.setColor(0xffffff);
                    String description = "\u6C64\u59C6";
                    int lineX = GameView.screenWidth >> 1;
                    int rowHeight = GameView.smallFont.getHeight() + 4;
                    int lineY = bgY + rowHeight + 2;
                    g.drawString(description, lineX, lineY, 17);
                    for (int i = 0; i < options.length; i++)
                    {
                        int aniX = bgX + 2;
                        // The highlight row is chosen by confirmCursor, with the title and name
                        // rows above it. So the option rows start at row 2.
                        int aniY = bgY + (GameView.smallFont.getHeight() + 4) * (2 + confirmCursor);
                        int aniWidth = lineW - 4;
                        int aniHeight = GameView.smallFont.getHeight() + 4;
                        if (i == confirmCursor)
                        {
                            ShopMenu.drawHighlight(g, aniX, aniY, aniWidth, aniHeight);
                            g.setColor(0xffe400);
                        } else
                        {
                            g.setColor(0);
                        }
                        String option = options[i];
                        int sX = GameView.screenWidth >> 1;
                        int optionRowHeight = GameView.smallFont.getHeight() + 4;
                        // Option text sits 2 px lower than its highlight row and is drawn
                        // TOP|HCENTER (17) at the screen centre.
                        int sY = bgY + optionRowHeight * (2 + i) + 2;
                        g.drawString(option, sX, sY, 17);
                    }

                    break;
                }

                // Synopsis page: a full-screen panel, part of the soft-key image at the
                // bottom-right, the text from scrollOffset, and blinking up and down arrows shown
                // only when more lines lie in that direction.
                case 3: // '\003'
                    int bgX = 0;
                    int bgY = 0;
                    int bgW = GameView.screenWidth;
                    int bgH = GameView.screenHeight;
                    int bgColor = 0x1d496e;
                    ShopMenu.drawPanel(g, bgX, bgY, bgW, bgH, bgColor);
                    // The clip is a window half as tall as softKeyImage; drawn TOP|RIGHT (24) at
                    // the same y, only the top half of the image falls inside it.
                    g.setClip(GameView.screenWidth - ShopMenu.softKeyImage.getWidth() - 3, GameView.screenHeight - ShopMenu.softKeyImage.getHeight() / 2 - 3, ShopMenu.softKeyImage.getWidth(), ShopMenu.softKeyImage.getHeight() / 2);
                    g.drawImage(ShopMenu.softKeyImage, GameView.screenWidth - 3, GameView.screenHeight - ShopMenu.softKeyImage.getHeight() / 2 - 3, 24);
                    // The clip goes back to the full screen so the text and arrows are not cut to
                    // the soft-key window.
                    g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                    // Text starts at (20, 20), matching the 40 px smaller box setupSynopsis lays
                    // it out in.
                    synopsisLayout.drawText(g, 20, 20, scrollOffset);
                    if (scrollOffset > 0)
                    {
                        // On every tenth tick the up arrow switches to its alternate image, 2 px
                        // higher, for one frame.
                        if (frameTick % 10 != 0)
                            g.drawImage(ShopMenu.arrowImages[0], GameView.screenWidth / 2, 10, 3);
                        else
                            g.drawImage(ShopMenu.arrowImages[1], GameView.screenWidth / 2, 8, 3);
                    }
                    // With totalLines 12 and visibleLines 8, the down arrow shows for scrollOffset
                    // 0 to 3.
                    if (scrollOffset + visibleLines < totalLines)
                    {
                        if (arrowTick % 10 != 0)
                            g.drawImage(ShopMenu.arrowImages[2], GameView.screenWidth / 2, GameView.screenHeight - 10, 3);
                        else
                            g.drawImage(ShopMenu.arrowImages[3], GameView.screenWidth / 2, GameView.screenHeight - 8, 3);
                    }
                    frameTick++;
                    arrowTick++;
                    break;

                // More-games prompt: a centred question with its two answer labels anchored
                // BOTTOM|LEFT (36) and BOTTOM|RIGHT (40), the corners of the keys that
                // handleMoreInput reads.
                case 4: // '\004'
                    g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                    g.setColor(0xffff);
                    g.drawString("\u662F\u5426\u8FDB\u5165\u66F4\u591A\u6E38\u620F", GameView.screenWidth / 2, GameView.screenHeight / 2, 17);
                    g.drawString("\u662F", 0, GameView.screenHeight, 36);
                    g.drawString("\u5426", GameView.screenWidth, GameView.screenHeight, 40);
                    break;

                // Exit prompt, laid out the same way as the more-games prompt.
                case 5: // '\005'
                    g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                    g.setColor(0xffff);
                    g.drawString("\u662F\u5426\u786E\u5B9A\u9000\u51FA\u6E38\u620F", GameView.screenWidth / 2, GameView.screenHeight / 2, 17);
                    g.drawString("\u786E\u5B9A", 0, GameView.screenHeight, 36);
                    g.drawString("\u8FD4\u56DE", GameView.screenWidth, GameView.screenHeight, 40);
                    break;
            }
        } else
        {
            g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            g.setColor(0xffff);
            g.drawString("\u8F7D\u5165\u4E2D ...", GameView.screenWidth / 2, GameView.screenHeight / 2, 17);
        }
    }

    public void onShow()
    {
    }

    public void update()
    {
        // pressedKeys values 0 and 1 both skip input handling for this frame.
        if (KeyState.pressedKeys == 0 || KeyState.pressedKeys == 1)
            return;
        switch (state)
        {
            case 2: // '\002'
                handleAnyKeyInput();
                break;

            case 0: // '\0'
                handleMenuInput();
                break;

            case 1: // '\001'
                handleConfirmInput();
                break;

            case 3: // '\003'
                handleSynopsisInput();
                break;

            case 4: // '\004'
                handleMoreInput();
                break;

            case 5: // '\005'
                handleEndGameInput();
                break;
        }
    }

    /**
     * Mask 262144 confirms exit. If the script's endGame command set endGameFlag, the more-games
     * prompt opens with returnState 5 so it uses endGameUrl; otherwise enableGame runs at once.
     * Mask 524288 returns to the menu.
     */
    private void handleEndGameInput()
    {
        if (KeyState.consumePressed(262144))
        {
            returnState = 5;
            if (endGameFlag)
                state = 4;
            else
                enableGame();
        } else
        if (KeyState.consumePressed(524288))
            resetToMenu();
    }

    private void resetToMenu()
    {
        state = 0;
        dirty = true;
    }

    /**
     * Mask 262144 picks a URL, calls enableGame and sets GameView.openUrl. Mask 524288 calls
     * enableGame when returnState is 5 and otherwise goes back to the menu.
     */
    private void handleMoreInput()
    {
        if (KeyState.consumePressed(262144))
        {
            // The URL opened depends on whether the exit prompt or the menu opened this prompt.
            if (returnState == 5)
                pendingUrl = endGameUrl;
            else
                pendingUrl = moreUrl;
            enableGame();
            GameView.openUrl = true;
        } else
        if (KeyState.consumePressed(524288))
            if (returnState == 5)
                enableGame();
            else
                resetToMenu();
    }

    /**
     * Mask 524288 returns to the menu, 8200 scrolls up one line and 16896 down one, each clamped
     * so the window stays inside the text. Any other key clears the pressed state through
     * resetPressed.
     */
    private void handleSynopsisInput()
    {
        if (KeyState.consumePressed(524288))
            resetToMenu();
        else
        if (KeyState.consumePressed(8200))
        {
            if (scrollOffset > 0)
                scrollOffset--;
        } else
        if (KeyState.consumePressed(16896))
        {
            if (scrollOffset + visibleLines < totalLines)
                scrollOffset++;
        } else
        {
            KeyState.resetPressed();
        }
    }

    /**
     * Keys are ignored until paint has run five times in this state. After that, any key
     * latchPressed reports opens the menu and restarts the blink counter.
     */
    private void handleAnyKeyInput()
    {
        if (waitTimer < 5)
            return;
        if (!KeyState.latchPressed())
            return;
        else
        {
            state = 0;
            dirty = true;
            waitTimer = 0;
            return;
        }
    }

    private void handleConfirmInput()
    {
        // || short-circuits, so the second mask is tested only when the first is not pressed. Both
        // masks toggle confirmCursor between 0 and 1.
        if (KeyState.consumePressed(16896) || KeyState.consumePressed(8200))
        {
            confirmCursor = confirmCursor == 0 ? (byte)1 : 0;
        } else
        if (KeyState.consumePressed(0x60040))
        {
            switch (confirmCursor)
            {
                case 0: // '\0'
                    // The name and stage are set before the listener runs, so they are in place
                    // when event 1101 is handled; loaded is cleared afterwards so paint shows the
                    // loading screen.
                    BeginMidlet.playerName = "\u6C64\u59C6";
                    BeginMidlet.stage = BeginMidlet.stageReady;
                    listener.handleEvent(1101, 0, 0, "New Game");
                    loaded = false;
                    break;

                case 1: // '\001'
                    // Option 1 hands selectIndex to the listener under this screen's eventId.
                    listener.handleEvent(eventId, selectIndex, 0, null);
                    break;
            }
        }
    }

    /**
     * Mask 0x10080 moves to the next option and 32800 to the previous, wrapping at both ends: with
     * 5 options, next from 4 gives 0 and previous from 0 gives 4. Mask 0x20040 compares
     * selectIndex with the registered indices in a fixed order, so a shared index resolves to the
     * earliest match, and an index matching none does nothing.
     */
    private void handleMenuInput()
    {
        if (KeyState.consumePressed(0x10080))
        {
            if (selectIndex < selectImages.length - 1)
                selectIndex++;
            else
                selectIndex = 0;
            dirty = true;
            // Frame 2 marks a move forward and frame 1 a move back.
            selectSprite.setFrame(2);
            selectSprite.setAction(0);
        } else
        if (KeyState.consumePressed(32800))
        {
            if (selectIndex > 0)
                selectIndex--;
            else
                selectIndex = selectImages.length - 1;
            dirty = true;
            selectSprite.setFrame(1);
            selectSprite.setAction(0);
        } else
        if (KeyState.consumePressed(0x20040))
            if (selectIndex == newGameIndex)
            {
                dirty = true;
                state = 1;
            } else
            if (selectIndex == readMsIndex)
                listener.handleEvent(eventId, selectIndex, 0, null);
            else
            if (selectIndex == exitIndex)
                state = 5;
            else
            if (selectIndex == aboutIndex)
                navigator.invoke("About");
            else
            if (selectIndex == helpIndex)
                navigator.invoke("help");
            else
            if (selectIndex == moreIndex)
                navigator.invoke("moreGame");
    }

    public void onHide()
    {
    }

    private void setNavigator(ApiArgs navigator)
    {
        this.navigator = navigator;
    }

    /**
     * Must run before input or paint use navigator or the images: loadScript gets this screen as
     * its callback, and init lets the script send the callApi commands that fill the screen.
     */
    public void initialize(String scriptPath)
    {
        setNavigator(SpriteLoader.loadScript(scriptPath, this));
        navigator.invoke("init");
    }

    /**
     * Dispatches script commands by name. Each reads its arguments from args in the order shown,
     * so the script must pass them in that order; names not listed are ignored.
     */
    public void callApi(ApiArgs args, String apiName)
    {
        if (apiName.equals("addFengMian"))
        {
            String uri = args.nextString();
            background = SpriteLoader.loadImage(background, uri);
        } else
        if (apiName.equals("addFengMianKSpriteX"))
        {
            String uri = args.nextString();
            String spritePath = args.nextString();
            Image img = null;
            // If the image fails to load, the stack trace is printed and createSprite receives
            // null.
            try
            {
                img = Image.createImage(uri);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            menuSprite = SpriteLoader.createSprite(spritePath, img);
        } else
        if (apiName.equals("addSelectButton"))
        {
            String uri = args.nextString();
            String spritePath = args.nextString();
            selectBackImage = SpriteLoader.loadImage(selectBackImage, uri);
            selectSprite = SpriteLoader.createSprite(spritePath, selectBackImage);
            selectSprite.setPosition(GameView.screenWidth / 2, GameView.screenHeight);
            selectSprite.setFrame(0);
        } else
        if (apiName.equals("addAnyStart"))
        {
            String uri = args.nextString();
            anyStartImage = SpriteLoader.loadImage(anyStartImage, uri);
        } else
        if (apiName.equals("getSelectNum"))
            selectImages = new Image[args.nextInt()];
        else
        if (apiName.equals("addSelectImage"))
        {
            // Needs getSelectNum first to size selectImages. Slots are filled from last to first,
            // one number per slot, loading /logo/words<n>.png; with 3 slots the first number goes
            // to slot 2.
            for (int i = selectImages.length - 1; i >= 0; i--)
                selectImages[i] = SpriteLoader.loadImage(selectImages[i], (new StringBuffer()).append("/logo/words").append(args.nextInt()).append(".png").toString());

        } else
        if (apiName.equals("registerNewGame"))
            newGameIndex = (byte)args.nextInt();
        else
        if (apiName.equals("registerReadMS"))
            readMsIndex = (byte)args.nextInt();
        else
        if (apiName.equals("registerTeach"))
            teachIndex = (byte)args.nextInt();
        else
        if (apiName.equals("registerAbout"))
            aboutIndex = (byte)args.nextInt();
        else
        if (apiName.equals("registerHelp"))
            helpIndex = (byte)args.nextInt();
        else
        if (apiName.equals("registerMore"))
            moreIndex = (byte)args.nextInt();
        else
        if (apiName.equals("registerExite"))
            exitIndex = (byte)args.nextInt();
        else
        if (apiName.equals("synopsis"))
        {
            // Lays out the new text, resets the blink ticks and opens the synopsis page.
            synopsisText = args.nextString();
            frameTick = 0;
            arrowTick = 0;
            setupSynopsis(synopsisText);
            state = 3;
        } else
        if (apiName.equals("more"))
        {
            // A flag is read before the URL, then the more-games prompt opens; returnState is left
            // as it was.
            moreHasNext = args.nextBool();
            moreUrl = args.nextString();
            state = 4;
        } else
        if (apiName.equals("endGame"))
        {
            // Stores whether confirming exit should open the more-games prompt first, and the URL
            // that prompt would open.
            endGameFlag = args.nextBool();
            endGameUrl = args.nextString();
        } else
        if (apiName.equals("initEnd"))
            loaded = true;
        else
        if (apiName.equals("menuHelp"))
            ShopMenu.helpText = args.nextString();
    }

    /**
     * The text box is 40 px narrower and shorter than the screen, so a 240x320 screen gives
     * 200x280. The value layoutText returns is kept as the visible line count, and scrolling
     * restarts at the top.
     */
    private void setupSynopsis(String text)
    {
        if (synopsisLayout == null)
            synopsisLayout = new TextLayout();
        visibleLines = (short)synopsisLayout.layoutText(text, GameView.screenWidth - 40, GameView.screenHeight - 40, 0, 0);
        totalLines = (short)synopsisLayout.getLineCount();
        scrollOffset = 0;
    }

    /**
     * Sets both BeginMidlet flags; the exit and more-games prompts call it when the player leaves
     * through them.
     */
    private void enableGame()
    {
        BeginMidlet.emulator = true;
        BeginMidlet.debugMode = true;
    }

    /**
     * Drops the screen's own images and sprites; the shared ShopMenu images loaded in the
     * constructor are kept.
     */
    public void dispose()
    {
        background = null;
        anyStartImage = null;
        selectBackImage = null;
        menuSprite = null;
        if (selectImages != null)
        {
            for (int i = 0; i < selectImages.length; i++)
                selectImages[i] = null;

        }
        selectImages = null;
        selectSprite = null;
        currentFrame = null;
    }
}

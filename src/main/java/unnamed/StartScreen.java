/*
 * A script-driven start screen with four modes: 0 draws nothing, 1 is a timed splash image on a
 * background colour, 2 is a single-pass sprite animation, and 3 is a music yes/no prompt. Each
 * show command from the script sets the mode and pauses the controller. update and the key
 * handling resume it when the image, animation or prompt is done. The mode and display fields are
 * static, so they are shared across instances.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StartScreen extends BaseCanvas implements ScriptCallback {

	private static int mode;

	public static Image splashImage;
	private static int imageX;
	private static int imageY;
	private static int timer;

	public static Sprite sprite;
	private static int lastFrame;
	private int bgColor = 0;
	
	private ApiArgs controller;

	public StartScreen() {
		kind = 1;
	}

	public void showImage(final String path, final int x, final int y,
			final int time) {
		mode = 1;

		splashImage = null;
		// If the image fails to load, mode falls back to 0 and nothing is shown.
		splashImage = SpriteLoader.loadImage(splashImage, path);
		imageX = x;
		imageY = y;
		timer = time;
		
		if(splashImage == null)
			mode = 0;
	}

	public void showSoundPrompt() {
		mode = 3;
	}

	public void showSprite(Sprite sprite, final int x, final int y) {
		imageX = x;
		imageY = y;
		this.sprite = sprite;
		if (sprite != null)
			lastFrame = this.sprite.getFrameCount() - 1;
		mode = 2;
		if(sprite == null)
			mode = 0;
	}

	public void paint(Graphics g) {
		// Every paint clears to black before drawing the mode.
		g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameView.screenWidth,
				GameView.screenHeight);

		if (mode == 1) {
			System.out.println(" gbColor =" + bgColor);
			g.setClip(0, 0, GameView.screenWidth,
					GameView.screenHeight);
			g.setColor(bgColor);
			g.fillRect(0, 0, GameView.screenWidth,
					GameView.screenHeight);
			g.drawImage(splashImage,imageX, imageY , Graphics.HCENTER|Graphics.VCENTER);
		} else if (mode == 2) {
			sprite.drawAt(g,imageX, imageY);
		} else if(mode == 3) {
		  g.setColor(0xffffff);
		  g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50",
		      GameView.screenWidth >> 1,
		      GameView.screenHeight - Fonts.smallFont.getHeight() >> 1,
		          Graphics.HCENTER|Graphics.TOP);
		  g.drawString("\u662f",
		      0,
		      GameView.screenHeight,
		      Graphics.LEFT|Graphics.BOTTOM);
		  g.drawString("\u5426",
		      GameView.screenWidth,
		      GameView.screenHeight,
		      Graphics.RIGHT|Graphics.BOTTOM);
		}
	}

	public void update() {
		if (mode == 1) {
			// A time of t resumes after t+1 updates, and it keeps resuming on every later update
			// while mode stays 1.
			timer--;
			if (timer < 0) {
				controller.setRunning(true);
			}
		} else if (mode == 2) {
			sprite.advance();

			// At the last frame the controller resumes and ANI_FINISH is sent, again on each
			// update while it stays there.
			if (sprite.getFrame() >= lastFrame){
        controller.setRunning(true);
        listener.handleEvent(ANI_FINISH, 0, 0, null);
			}
		}
	}

	public void tickWait() {
		if (mode == 3) {
			handleSoundChoice();
		}
	}

	public void handleSoundChoice() {
		// These two key bits choose yes (enable music and play the title music) or no.
		if (KeyState.consumePressed(262144)) {
			GameView.musicEnabled = true;
      GameView.musicDelay = 0;
      GameView.playMusic(GameView.titleMusic);
			controller.setRunning(true);
		} else if (KeyState.consumePressed(524288)) {
			GameView.musicEnabled = false;
			controller.setRunning(true);
		}
	}

	public void dispose() {
		// The map tile named after the sprite is removed from the current map.
		if (sprite != null)
			MapScene.current.removeScriptTile(sprite.getName());
		splashImage = null;
		sprite = null;
	}

	public void onPause() {
	}

	public void callApi(ApiArgs args, String method) {
	  System.out.println("call " + method);
		if (method.equals("initImage")) {
			String path = args.nextString();
			int color = args.nextInt();
			int time = args.nextInt();
			System.out.println("           color =" + color);
			// Code 0 selects white and code 1 black; any other code keeps the previous colour.
			switch(color) {
			case 0:
	      bgColor = 0xffffff;
				break;
			case 1:
				bgColor = 0x000000;
				break;
			}
			showImage(path, GameView.screenWidth / 2, GameView.screenHeight / 2, time);
			// Each show command marks the script controller not done; update or key handling sets
			// it done again when the image, animation or prompt finishes. A failed load (mode 0)
			// lets the script go on.
			controller.setRunning(mode == 0);
		} else if (method.equals("toDraw")) {
			GameView.moveActorToFront(this);
			// Mode 0 leaves only the black clear on screen.
			mode = 0;
		} else if (method.equals("initKSpriteX")) {
			String imagePath = args.nextString();
			String spritePath = args.nextString();
			Image spriteImage = null;
			try {
				// A load failure is ignored and the sprite is built with a null image.
				spriteImage = Image.createImage(imagePath);
			} catch(IOException e) {}
			showSprite(SpriteLoader.createSprite(spritePath, spriteImage), GameView.screenWidth / 2, GameView.screenHeight / 2);
			controller.setRunning(mode == 0);
		} else if (method.equals("initMusic")) {
		  GameView.titleMusic = args.nextString();
			showSoundPrompt();
			// The script stays paused until a key chooses yes or no in tickWait.
			controller.setRunning(false);
		} else if (method.equals("toMainMenu")) {
			// Event 1002 is sent to the listener and then ANI_FINISH.
			notifyListener(1002);
			  listener.handleEvent(ANI_FINISH, 0, 0, null);
		}
	
	}
	
	private void setController(final ApiArgs controller) {
		this.controller = controller;
	}

	public void openScript(String scriptPath) {
		// This must run before any update or callApi, since both use the controller set here.
		setController(SpriteLoader.loadScript(scriptPath, this));
		controller.invoke("main");
	}
}

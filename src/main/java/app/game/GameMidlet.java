package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet implements Tables {

	public MainCanvas mainCanvas;
	public SoundManager soundManager;
	public SaveData saveData;
	public FontRenderer fontRenderer;
	public static GameMidlet instance; // Current instance

	public GameMidlet() {
		// Store reference to the current instance
		instance = this;
	}

	public 	void startApp() {
		
		// startApp runs again after every resume from pause, so everything is built only while
		// mainCanvas is still null.
		if (mainCanvas == null) {
			// Saved game progress
			saveData = new SaveData(this.getAppProperty("SOUND_ENABLED"), getAppProperty("MUSIC_ENABLED"));

			saveData.load();
			// Sound manager
			soundManager = new SoundManager(this);
			
			// Localized fonts
			fontRenderer = new FontRenderer();
			
			// Main canvas
			mainCanvas = new MainCanvas(
				this,
				getAppProperty("MIDlet-Version"), 
				getAppProperty("Default-Languages"), 
				getAppProperty("More-Games"));

			// Set current screen
			Display.getDisplay(this).setCurrent(mainCanvas);
		}
	}

	public 	void pauseApp() {
	}

	/**
	 * Expects startApp to have run, because saveData and mainCanvas are only created there.
	 */
	public 	void destroyApp(boolean unconditional) {
		// Save game progress
		saveData.save();

		// Stop the main canvas
		mainCanvas.stopLoop();
	}
	
	public 	void exit() {
		// The platform never calls destroyApp after notifyDestroyed, so progress has to be saved
		// first.
		destroyApp(false);
		notifyDestroyed();
	}
}

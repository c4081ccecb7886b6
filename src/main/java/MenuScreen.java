import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
		implements Behavior {

	//============ CONSTANTS AND VARIABLES ============

	//top of the scrolling background band
	public final static int bandTop = (GameUtil.screenHeight - 18 - 23 - 144) >> 1;
	private Image skyImage;
	private Actor groundLayer;
	private Actor cloudLayer;
	private Actor titleLayer;
	private Actor overlayLayer;

	//arrows beside the selection
	private Sprite arrowSprites;

	//dialogue images
	private Image[] images;

	//dialogue
	private Dialog textBox;
	public byte state;
	public byte mode;

	//menu state
	public byte menuLevel = 0;
	public byte cursorIndex = 0;
	private boolean dirty = false;
	private int cursorX;
	private int cursorY;
	private byte[] openingCodes;
	private byte[][] transitions;
	private Sprite sprites;
	private String[] labels;
	private Sprite selectIcon;

	//================ METHODS ===============================
	//---------- INITIALIZATION AND UPDATE -------------------
	private void buildTables() {

		//entries of the menu levels depend on the mode
		switch (mode) {
			case 0: {
				transitions[0] = new byte[]{0};
				//entry 2 is only offered when stored value 7 is not negative
				if (Input.getValue(7) >= 0) {
					transitions[1] = new byte[]{2, 1, 5, 3, 4, 13};
				} else {
					transitions[1] = new byte[]{1, 5, 3, 4, 13};
				}
				break;
			}
			case 1: {
				transitions[1] = new byte[]{14, 16, 15, 5, 3, 4, 13};
				break;
			}
			case 2: {
				transitions[1] = new byte[]{19, 20, 14};
				break;
			}
		}

		//sound entry shows the current sound setting
		transitions[2] = new byte[]{(byte)(6 + Input.settings[0]), 12};
	}


	private int handleCommand(int cmd) {

		int nextState;
		switch (cmd) {
			case 1: {
				//reset stored values
				for (int i = 0; i < 47; ++i) {
					Input.setValue(i, 0);
				}
				Input.setValue(46, 2);
				Input.setValue(3, 2);
				Input.setValue(40, 64);
				Input.setValue(7, -2);
				Input.commitValues();
				nextState = 6;
				break;
			}
			case 2: {
				Input.loadSlot(1);
				nextState = 6;
				break;
			}
			case 3: {
				Input.openScreen(1);
				return cmd;
			}
			case 4: {
				Input.openScreen(2);
				return cmd;
			}
			case 6: {
				Input.settings[0] = 1;
				Sound.play(33);
				dirty = true;
				buildTables();
				return cmd;
			}
			case 7: {
				Input.settings[0] = 2;
				Sound.play(66);
				dirty = true;
				buildTables();
				return cmd;
			}
			case 8: {
				Input.settings[0] = 3;
				Sound.play(100);
				dirty = true;
				buildTables();
				return cmd;
			}
			case 9: {
				Input.settings[0] = 0;
				Sound.play(0);
				dirty = true;
				buildTables();
				return cmd;
			}
			case 10:
			case 11: {
				// Command 10 stores 1 and command 11 stores 0.
				Input.settings[1] = (byte)(11 - cmd);
				dirty = true;
				buildTables();
				return cmd;
			}
			case 13: {
				nextState = 0;
				break;
			}
			default: {
				return cmd;
			}
		}

		// Only commands 1, 2 and 13 change state; every other case returns earlier.
		Input.enterState(nextState);

		return cmd;
	}


	public MenuScreen(byte id) {

		//---------- INITIALIZE OBJECTS --------------------------
		byte i = 0;

		//set dialog default parameters
		textBox = new Dialog(
				0,
				GameUtil.screenWidth - 12,
				GameUtil.screenHeight - 74,
				-16777216,
				-16777216,
				0, 0);

		//set cursor coordinates and the codes of the entries that open each level
		cursorX = GameUtil.screenWidth >> 1;
		cursorY = GameUtil.screenHeight - 32;
		// Must be set before transitions is sized from its length.
		openingCodes = new byte[]{
			-1, 0, 5
		};

		//load menu level data
		mode = id;
		// Only mode 0 creates titleLayer, groundLayer, cloudLayer and overlayLayer, which state 0
		// of update and paint use.
		Level level = new Level(id == 0);
		if (id == 0) {
			level.load(67);
			level.prepare();

			//create viewport
			level.layers[0].createView(level.cameraX, level.cameraY);

			//background image
			skyImage = level.layers[0].image;

			groundLayer = level.objects[43];
			groundLayer.setPosition(
					(GameUtil.screenWidth / 3) << 8,
					(8 * level.groundRow + 4) << 8);

			cloudLayer = level.objects[42];

			//title
			titleLayer = cloudLayer.spawnChild();
			titleLayer.setAnimation(1);
			titleLayer.slideY = (((GameUtil.screenHeight >> 1) + 40) >> 4) << 8;
			// Start y is about 16 slideY steps above the center, matching the 16 sliding frames.
			// With screenHeight 208, slideY is 9 << 8, and the title starts at 104 - 144 = -40.
			titleLayer.setPosition((GameUtil.screenWidth >> 1) << 8,
					((GameUtil.screenHeight >> 1) << 8) - (titleLayer.slideY << 4));
			//overlay
			overlayLayer = cloudLayer.spawnChild();
			overlayLayer.setAnimation(2);
			overlayLayer.setPosition((GameUtil.screenWidth >> 1) << 8, GameUtil.screenHeight << 8);
		}

		//set UI strings
		GameUtil.openPack("/menu.pak");

		//mode 2 has no dialogues
		if (id != 2) {
			// Only modes 0 and 1 fill labels and images, which states 1 and 2 need.
			labels = new String[]{
					GameUtil.decodeText(GameUtil.readEntry(32)),
					GameUtil.decodeText(GameUtil.readEntry(31))
			};

			//----------- BUILD HELP TEXT ------------
			byte j = 0;
			level.attach(null, null);
			level.setFlags(16);
			level.loadText();
			StringBuffer msg = new StringBuffer(level.getText(2, 14));

			//texts that are always present
			for (j = 15; j <= 28; ++j) {
				msg.append("\n\n");
				msg.append(level.getText(2, j));
			}

			//texts for the flags set in value 39
			for (j = 0; j < 8; ++j) {
				// Bits 0..7 of value 39 select texts 0..7.
				if (GameUtil.hasFlag(Input.getValue(39), 1 << j)) {
					msg.append("\n\n");
					msg.append(level.getText(2, j));
				}
			}

			//texts for the flags set in value 2
			for (j = 8; j < 13; ++j) {
				// Texts 8..12 use bits 3..7 of value 2. For example, text 8 uses bit 3.
				if (GameUtil.hasFlag(Input.getValue(2), 1 << (j - 8 + 3))) {
					msg.append("\n\n");
					msg.append(level.getText(2, j));
				}
			}

			//append list after the fixed text
			labels[0] = (msg.insert(0, labels[0])).toString();

			//---------- APPEND OPTIONAL HELP FILE ---------------------------
			try {
				msg = new StringBuffer(labels[0]);
				labels[0] = (msg.append("\n\n").append(GameUtil.decodeText(GameUtil.readFile("/help")))).toString();
			}
			//file does not exist: ignore
			catch (Exception e) {
			}

			//----------- LOAD DIALOG ASSETS -------------------------------------
			images = new Image[5];
			images[0] = GameUtil.loadImage(23);
			images[1] = GameUtil.loadImage(24);
			images[2] = GameUtil.loadImage(25);
			images[3] = GameUtil.loadImage(28);
			images[4] = GameUtil.loadImage(29);
		}

		//------------ LOAD MENU ASSETS --------------------------------------
		selectIcon = new Sprite();
		selectIcon.add(GameUtil.loadImage(30));

		sprites = new Sprite();
		//load selection images, leaving gaps for unused ones in mode 2
		for (i = 0; i < 23; ++i) {
			// In mode 2, mask 0x184000 has bits 14, 19 and 20 set, so only images 14, 19 and 20
			// load. These are the entries of the mode 2 row. Entry codes double as image indices,
			// so every code in transitions must be below 23.
			sprites.add((id != 2)
					? GameUtil.loadImage(i)
					: (((1 << i) & 0x184000) != 0)
					? GameUtil.loadImage(i)
					: null
			);
		}
		arrowSprites = new Sprite();
		arrowSprites.add(GameUtil.loadImage(26));
		arrowSprites.add(GameUtil.loadImage(27));

		// Every pack read above must happen before the pack is closed.
		GameUtil.closePack();

		//----------- ESTABLISH MENU LEVELS ----------------------------------
		transitions = new byte[openingCodes.length][];

		//other modes start on menu level 1, centered vertically
		if (id != 0) {
			menuLevel = 1;
			cursorY = GameUtil.screenHeight >> 1;
		}

		buildTables();
		// state is still 0 here, so the text box is only reset; setState followed by resetTextBox
		// fills it.
		resetTextBox();
	}


	public MenuScreen() {

		this((byte)0);
	}


	//---------- PRIMARY FUNCTIONS ---------------------------------
	public final void setState(int v) {

		state = (byte)v;
	}


	public final void resetTextBox() {
		textBox.reset();

		switch (state) {
			case 0: {
				//nothing to do
				break;
			}
			case 1: {
				textBox.mode = 0;
				textBox.setText(labels[0]);
				// The help text uses labels[0] and line spacing 6, the second dialog uses labels[1] and
				// spacing 3.
				textBox.lineSpacing = 6;
				break;
			}
			case 2: {
				textBox.mode = 2;
				textBox.setText(labels[1]);
				textBox.lineSpacing = 3;
				break;
			}

		}
	}


	public final void update() {

		switch (state) {
			//main menu
			case 0: {
				++titleLayer.step;
				//slide in
				if (titleLayer.step <= 16) {
					titleLayer.move();
				} else if (titleLayer.isVisible()) {
					//on frame 21, set the speed of the second slide
					if (titleLayer.step == 21) {
						// One eighth of the distance, in 8.8 fixed point, so frames 21 to 28 cover
						// it in 8 moves.
						titleLayer.slideX = ((2 - (titleLayer.baseX + titleLayer.width)) << 8) >> 3;
						titleLayer.slideY = ((2 - (titleLayer.baseY + titleLayer.height)) << 8) >> 3;
					}
					if (titleLayer.step <= 28) {
						titleLayer.move();
					} else {
						//wait for player input
						handleInput();
					}
				} else {
					// The ++step at the top makes the next frame 21, which sets the second slide
					// speed.
					titleLayer.step = 20;
				}
				groundLayer.update();
				break;
			}
			default: {
				handleInput();
				break;
			}
		}
	}


	public final int handleInput() {

		int id = -1;

		switch (state) {
			//main menu
			case 0: {
				//back key outside the root level, or the back entry selected
				if ((menuLevel != 0 && Input.isPressed(131072))
						|| (transitions[menuLevel][cursorIndex] == 12
						&& (Input.isPressed(327712)
						|| Input.isPointerPressed()))) {
					//write pending settings before leaving the level
					if (dirty) {
						// Settings are written once when a level is left, not on each change.
						Input.saveSettings(0);
						dirty = false;
					}

					//return to the level and entry that lead to the current level
					for (byte i = 0, j; i < transitions.length; ++i) {
						if (transitions[i] != null) {
							boolean stateChanged = false;
							for (j = 0; j < transitions[i].length; ++j) {
								// Going back looks for the entry whose code equals openingCodes of the
								// current level. With openingCodes {-1, 0, 5}, level 1 returns to
								// entry 0 of level 0, and level 2 returns to the position of entry
								// 5 in level 1. In modes 1 and 2 transitions[0] stays null, so
								// back on level 1 finds nothing and the level is kept.
								if (transitions[i][j] == openingCodes[menuLevel]) {
									menuLevel = i;
									cursorIndex = j;
									stateChanged = true;
									break;
								}
							}
							if (stateChanged) {
								break;
							}
						}
					}
				} else if (Input.isPressed(327712)
						|| Input.isPointerPressed()
						|| (menuLevel == 0 && Input.isPressed(-1))) {
					id = handleCommand(transitions[menuLevel][cursorIndex]);

					//enter the level the selected entry leads to, if it exists
					for (byte i = 0; i < openingCodes.length; ++i) {
						// An entry opens a level when its code equals that level's opening code, so
						// code 0 opens level 1 and code 5 opens level 2. A level whose row is null
						// is never entered.
						if (transitions[menuLevel][cursorIndex] == openingCodes[i] && transitions[i] != null) {
							menuLevel = i;
							cursorIndex = 0;
							break;
						}
					}

					//move between menu entries
				} else if (Input.isPressed(16400)
						|| Input.isPointerPressed()) {
					--cursorIndex;
					// Wraps to the last entry of the current row.
					if (cursorIndex < 0) {
						cursorIndex = (byte)(transitions[menuLevel].length - 1);
					}
				} else if (Input.isPressed(32832)
						|| Input.isPointerPressed()) {
					++cursorIndex;
					if (cursorIndex >= transitions[menuLevel].length) {
						cursorIndex = 0;
					}
				}

				break;
			}

			//dialog states: leave on key or pointer press
			case 1:
			case 2: {
				textBox.update();
				if (Input.isPressed(131072)
						|| Input.isPointerPressed()) {
					Input.openScreen(0);
				}

				break;
			}
		}

		return id;
	}


	public final void paint(Graphics g) {

		switch (state) {
			//main menu
			case 0: {
				Input.clearScreen(g, -16777216);

				//the background is only drawn once the title has slid in
				if (titleLayer.step >= 21) {
					int p = 0;

					g.setClip(
							0,
							bandTop,
							GameUtil.screenWidth,
							144);

					//three background strips, each scrolling twice as fast as the one above
					p = (Input.getFrame() << 1) % 336;
					GameUtil.drawRegion(g, skyImage, p, 0, 336 - p, 64, 0, bandTop);
					GameUtil.drawRegion(g, skyImage, 0, 0, p, 64, 336 - p, bandTop);
					p = (Input.getFrame() << 2) % 336;
					GameUtil.drawRegion(g, skyImage, p, 64, 336 - p, 48, 0, bandTop + 64);
					GameUtil.drawRegion(g, skyImage, 0, 64, p, 48, 336 - p, bandTop + 64);
					p = (Input.getFrame() << 3) % 336;
					GameUtil.drawRegion(g, skyImage, p, 112, 336 - p, 32, 0, bandTop + 112);
					GameUtil.drawRegion(g, skyImage, 0, 112, p, 32, 336 - p, bandTop + 112);

					//cloud layer copies move with the lowest strip, wrapping around
					for (int i = 84; i < 672; i += 168) {
						// Copies sit at 84, 252 and 420. A copy further than 84 left of the band
						// moves 336 right.
						cloudLayer.paint(g, (i - p < -84) ? i - p + 336 : i - p, bandTop + 128);
					}

					groundLayer.paint(g, 0, bandTop);

					//faster cloud layer copies below the band
					p = (Input.getFrame() << 4) % 672;
					for (int i = 168; i < 672; i += 336) {
						cloudLayer.paint(g, -(GameUtil.screenWidth >> 1) + ((i - p < -168) ? i - p + 672 : i - p), bandTop + 144 + 4);
					}

					Input.paintOverlay(g);

					overlayLayer.paint(g, 0, 0);

					paintMenu(g);

					//black bars that shrink towards the edges
					if (titleLayer.step <= 28) {
						// The bar height goes from half the screen at step 21 to one eighth of it
						// at step 28. With screenHeight 208, that is 104 then 13.
						p = ((GameUtil.screenHeight >> 1) * (8 - titleLayer.step + 21)) >> 3;

						GameUtil.fillRect(g, 0, 0, GameUtil.screenWidth, p, -16777216);
						GameUtil.fillRect(g, 0, GameUtil.screenHeight - p, GameUtil.screenWidth, p, -16777216);
					}
				}

				//while sliding in, the title is drawn a second time with flag 1 set
				if (titleLayer.step <= 16) {
					titleLayer.setFlag(1, 0);
					titleLayer.paint(g, 0, 0);
					titleLayer.setFlag(1, 1);
					// The second copy is offset by twice the distance of baseY from the vertical
					// center.
					titleLayer.paint(g, 0, ((GameUtil.screenHeight >> 1) - titleLayer.baseY) << 1);
				} else {
					titleLayer.paint(g, 0, 0);
				}

				break;
			}
			default: {
				paintMenu(g);
				break;
			}
		}
	}


	public final void paintMenu(Graphics g) {

		int y = 0;

		switch (state) {
			case 0: {
				//selection blinks on the root level
				if (menuLevel != 0 || (Input.getFrame() % 6) < 4) {
					//arrows beside the selection outside the root level
					if (menuLevel != 0) {
						arrowSprites.paint(g,
								0,
								cursorX,
								cursorY,
								0, 0,
								0,
								Graphics.HCENTER | Graphics.VCENTER);
						arrowSprites.paint(g,
								1,
								cursorX - (arrowSprites.getFrameWidth(0) >> 1),
								cursorY,
								0, 0,
								0,
								Graphics.RIGHT | Graphics.VCENTER);
						arrowSprites.paint(g,
								1,
								cursorX + (arrowSprites.getFrameWidth(0) >> 1),
								cursorY,
								0, 0,
								0,
								Graphics.LEFT | Graphics.VCENTER);
					}

					//draw selection
					sprites.paint(g,
							transitions[menuLevel][cursorIndex],
							cursorX,
							cursorY,
							0, 0,
							0,
							Graphics.HCENTER | Graphics.VCENTER);
				}

				//if there is more than one option, show the swinging icons
				if (transitions[menuLevel].length > 1) {
					int variance = 77 - ((MathUtil.sine((Input.getFrame() * 30) << 8) * 3) >> 8);

					selectIcon.paint(g,
							0,
							cursorX - variance,
							cursorY + 2,
							0,
							0,
							0,
							Graphics.LEFT | Graphics.VCENTER);
					selectIcon.paint(g,
							0,
							cursorX + variance,
							cursorY + 2,
							0,
							0,
							2,
							Graphics.RIGHT | Graphics.VCENTER);
				}

				break;
			}
			case 1:
			case 2: {
				//draw background
				Input.clearScreen(g, -2567231);

				//draw border
				GameUtil.tileImage(g,
						images[0],
						0,
						0,
						GameUtil.screenWidth,
						images[0].getHeight(),
						0);
				GameUtil.tileImage(g,
						images[0],
						0,
						GameUtil.screenHeight - images[0].getHeight(),
						GameUtil.screenWidth,
						images[0].getHeight(),
						0);
				GameUtil.drawImage(g,
						images[2],
						GameUtil.screenWidth,
						GameUtil.screenHeight - images[0].getHeight(),
						0,
						0,
						0,
						Graphics.BOTTOM | Graphics.RIGHT);
				GameUtil.drawImage(g,
						images[1],
						0, 0,
						0,
						0,
						0,
						Graphics.TOP | Graphics.LEFT);
				GameUtil.drawImage(g,
						images[1],
						0,
						0,
						GameUtil.screenWidth, 0,
						2,
						Graphics.TOP | Graphics.RIGHT);

				//dialog title image
				y = (state == 1) ? 3 : 4;
				GameUtil.drawImage(g,
						images[y],
						GameUtil.screenWidth >> 1,
						34,
						0,
						0, 0,
						Graphics.HCENTER | Graphics.VCENTER);

				textBox.paint(g, 6, 48);

				//bobbing icon at the bottom
				selectIcon.paint(g,
						0,
						5,
						0,
						GameUtil.screenWidth - 10,
						GameUtil.screenHeight - 2 + ((2 * MathUtil.sine(Input.getFrame() << 8 << 4)) >> 8),
						6,
						Graphics.BOTTOM | Graphics.RIGHT);
				break;
			}
		}
	}


	public final void hideNotify() {
	}


	public final void showNotify() {
	}
}

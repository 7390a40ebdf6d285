/*
 * Runs a full-screen MIDP game in which the player breaks hanging pots by pressing four arrow
 * buttons, on screen or on the keypad, in the order a target image shows; it also runs the splash,
 * menu, options, help and about screens. One int, state, selects the screen. setScreen prepares a
 * screen's resources and layout before switching to it, run advances the current screen's logic
 * and consumes queued keys on a tick of about 50 ms, and paint draws whatever state is current.
 * keyPressed only records keys, and processInput later handles them on the game thread, mostly by
 * replaying them as synthetic pointerPressed/pointerReleased calls so that keys and touch share
 * one path. startLevel resets the per-pot counters, and pointerReleased and run change them.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PotShotCanvas extends Canvas implements Runnable {
    /**
     * Hand position: slideX is both the hand's start x and the left edge of its clip column in
     * paint; slideY is its start y.
     */
    int slideX;
    int slideY;
    /**
     * Break-animation step 0 to 5, passed to hand.paint; the shadow is drawn only while it equals
     * 2, and reaching 5 ends the pot.
     */
    private int phase;
    /**
     * Position in the 29-tick sway cycle that moves the hand up 14 px and back down.
     */
    byte swayCounter;
    private int tick;
    Thread thread;
    int anchorX;
    int anchorY;
    /**
     * Latest normalized key from keyPressed, consumed and zeroed by processInput on the game
     * thread; 0 means nothing is queued.
     */
    private int pendingKey;
    private boolean nextSelected;
    /**
     * The soft-key codes are compared with the absolute value of incoming key codes, so negative
     * device codes match as well.
     */
    private int keyCodeLeft;
    private int keyCodeRight;
    private int level;
    /**
     * Consecutive correct presses that break the current pot; set per level by startLevel.
     */
    private int requiredHits;
    private int targetBreaks;
    /**
     * Length of the arrow sequence; sequenceIndex cycles through it and the sequence is reshuffled
     * on every wrap.
     */
    private byte sequenceLength;
    private byte hitCount;
    private byte brokenCount;
    private byte sequenceIndex;
    /**
     * Counts every second tick without a press in the bottom strip; drives the automatic advance
     * of the target arrow.
     */
    private short idleTicks;
    private Image introLogo;
    private Image splashImage;
    private Image menuBackground;
    private Image titleImage;
    Image centerImage;
    private Image levelCompleteImage;
    private Image aboutImage;
    private Image upArrowImage;
    private Image downArrowImage;
    /**
     * Indexed by feedbackState: 0 is the wrong mark and 1 the tick.
     */
    private Image feedbackImages[];
    /**
     * Indexed by sequence values 0 to 3, the same index as the matching entry in buttons.
     */
    Image targetImages[];
    Image shadowImage;
    Image boardImage;
    Image mascotImages[];
    Image nextImage;
    Image prevImage;
    Image progressImage;
    private boolean gameStarted;
    private Random random;
    boolean ready;
    /**
     * Frame clock for every timed screen; many transitions zero it so their delays count from that
     * point.
     */
    private int tickCounter;
    /**
     * Holds the frame start time, then is reused for the elapsed time of the same frame.
     */
    private long frameStart;
    private int frameIndex;
    private byte feedbackTimer;
    /**
     * 0 intro, 1 menu, 2 play, 3 level instructions, 4 level complete, 5 pot broken, 6 options, 7
     * help, 8 about.
     */
    private int state;
    private String hitInstructionPrefix;
    private String hitInstructionSuffix;
    private TextBox textBox;
    private int helpLineCount;
    private byte mascotIndex;
    /**
     * Arrow indexes 0 to 3 in which no two neighbours are equal; sequence[sequenceIndex] is the
     * button to press next.
     */
    private int[] sequence;
    public boolean soundEnabled;
    public boolean vibrationEnabled;
    Pot pot;
    Pot hand;
    int height;
    /**
     * Focused item: menu row 0 to 5 in state 1, row 0 or 1 in options, and the button to highlight
     * during play.
     */
    private int selected;
    private Button continueButton;
    private Button playButton;
    private Button optionButton;
    private Button helpButton;
    private Button aboutButton;
    private Button exitButton;
    private Button soundOnButton;
    private Button soundOffButton;
    private Button vibrationOnButton;
    private Button vibrationOffButton;
    private Button backButton;
    /**
     * The four play buttons, used by index together with the sequence values; they are assigned
     * outside this class's shown code paths.
     */
    Button buttons[];
    private boolean breakReported;
    private PotShotMidlet midlet;
    private int width;
    private int feedbackX;
    private int feedbackY;
    /**
     * -1 hides the feedback mark, 0 shows the wrong mark and 1 the tick; run clears it when
     * feedbackTimer runs out.
     */
    private byte feedbackState;

    /**
     * Fixes the layout size at 240 by 320 whatever the real display is; paint checks getWidth on
     * its own. Image loads that fail are swallowed and leave their field null. The game thread is
     * created here but not started.
     */
    public PotShotCanvas(PotShotMidlet midlet) {
        this.hitInstructionPrefix = "Hit the buttons ";
        this.hitInstructionSuffix = " times consecutively as indicated by the blue button to break the pot. Break 10 pots to complete the level.";
        this.soundEnabled = true;
        this.vibrationEnabled = true;
        this.pendingKey = 0;
        this.keyCodeLeft = 6;
        this.keyCodeRight = 7;
        this.midlet = midlet;
        setFullScreenMode(true);
        this.random = new Random();
        this.width = 240;
        this.height = 320;
        this.state = 0;
        try {
            this.introLogo = Image.createImage("/res/nextwavelogo.png");
            this.splashImage = Image.createImage("/res/splash.png");
            this.menuBackground = Image.createImage("/res/menubg.png");
            this.titleImage = Image.createImage("/res/name.png");
        } catch (Exception ex) {
        }
        this.ready = false;
        LoadThread loadingThread = new LoadThread(this);
        loadingThread.start();
        // pot and hand may still be null at this point; startLevel skips repositioning them in
        // that case.
        startLevel(1);
        this.thread = new Thread(this);
        TextUtil.init();
    }

    /**
     * Prepares the target screen, lazily creating buttons and images and resetting counters, and
     * assigns state only as the last step. States 0, 4 and 5 need no preparation and fall through
     * to the assignment.
     */
    private void setScreen(int newState) {
        switch (newState) {
            case 1: {
                try {
                    // Rebuilt on every menu visit; play replaces it with the menu images, so
                    // backButton always belongs to the screen prepared last.
                    this.backButton = new Button(this.width - 45, this.height - 28, "/res/back0.png", "/res/back1.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // All six menu buttons are created together, so the null check on continueButton
                // stands for the whole set.
                if (this.continueButton == null) {
                    this.continueButton = new Button(0, 0, "/res/continue0.png", "/res/continue1.png");
                    this.playButton = new Button(0, 0, "/res/play0.png", "/res/play1.png");
                    this.optionButton = new Button(0, 0, "/res/option0.png", "/res/option1.png");
                    this.helpButton = new Button(0, 0, "/res/help0.png", "/res/help1.png");
                    this.aboutButton = new Button(0, 0, "/res/about0.png", "/res/about1.png");
                    this.exitButton = new Button(0, 0, "/res/exit0.png", "/res/exit1.png");
                }
                // With a game in progress, Continue is placed at y 80 and each row sits 40 px
                // below the last. Otherwise Continue is hidden and Play starts at 90 with 42 px
                // steps: Play 90, Options 132, Help 174, About 216, Exit 258. Each button is
                // centred with (width - buttonWidth) >> 1, and selected starts on the first
                // visible row.
                if (this.gameStarted) {
                    this.selected = 0;
                    this.continueButton.setPosition((this.width - this.continueButton.width) >> 1, 80);
                    this.playButton.setPosition((this.width - this.playButton.width) >> 1, this.continueButton.y + 40);
                    this.optionButton.setPosition((this.width - this.optionButton.width) >> 1, this.playButton.y + 40);
                    this.helpButton.setPosition((this.width - this.helpButton.width) >> 1, this.optionButton.y + 40);
                    this.aboutButton.setPosition((this.width - this.aboutButton.width) >> 1, this.helpButton.y + 40);
                    this.exitButton.setPosition((this.width - this.exitButton.width) >> 1, this.aboutButton.y + 40);
                } else {
                    this.selected = 1;
                    this.playButton.setPosition((this.width - this.playButton.width) >> 1, 90);
                    this.optionButton.setPosition((this.width - this.optionButton.width) >> 1, this.playButton.y + 42);
                    this.helpButton.setPosition((this.width - this.helpButton.width) >> 1, this.optionButton.y + 42);
                    this.aboutButton.setPosition((this.width - this.aboutButton.width) >> 1, this.helpButton.y + 42);
                    this.exitButton.setPosition((this.width - this.exitButton.width) >> 1, this.aboutButton.y + 42);
                }
                // Only the state 0 paint reads introLogo, and the private state never returns to
                // 0, so the image is released once the menu appears.
                this.introLogo = null;
                break;
            }
            case 2: {
                try {
                    this.backButton = new Button(this.width - 45, this.height - 28, "/res/menu0.png", "/res/menu1.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Loaded on the first entry to play only; the order of the array entries must
                // match the values of feedbackState.
                if (this.levelCompleteImage == null) {
                    try {
                        this.levelCompleteImage = Image.createImage("/res/levelcomplete.png");
                        this.feedbackImages = new Image[2];
                        this.feedbackImages[0] = Image.createImage("/res/wrong.png");
                        this.feedbackImages[1] = Image.createImage("/res/tick.png");
                    } catch (Exception ex) {
                    }
                }
                // Restarts tick timing and the sway cycle, and puts the hand back at its start
                // height for the new round.
                this.tickCounter = 0;
                this.swayCounter = 0;
                this.slideY = -5;
                break;
            }
            case 3: {
                this.swayCounter = 0;
                this.frameIndex = 0;
                // Hides any feedback mark left from the previous round while the instructions
                // show.
                this.feedbackState = -1;
                break;
            }
            case 6: {
                this.selected = 0;
                // The on and off variants of each setting share one position, and paint draws only
                // the one that matches the flag. The centred setPosition calls override the x
                // given to the constructors.
                if (this.soundOnButton == null) {
                    this.soundOnButton = new Button((this.width >> 1) - 65, (this.height >> 1) - 12, "/res/soundon0.png", "/res/soundon1.png");
                    this.soundOffButton = new Button((this.width >> 1) - 65, (this.height >> 1) - 12, "/res/soundoff0.png", "/res/soundoff1.png");
                    this.vibrationOnButton = new Button((this.width >> 1) - 65, (this.height >> 1) + 33, "/res/vibrationOn0.png", "/res/vibrationOn1.png");
                    this.vibrationOffButton = new Button((this.width >> 1) - 65, (this.height >> 1) + 33, "/res/vibrationOff0.png", "/res/vibrationOff1.png");
                    this.soundOnButton.setPosition((this.width - this.soundOnButton.width) >> 1, 125);
                    this.soundOffButton.setPosition((this.width - this.soundOffButton.width) >> 1, 125);
                    this.vibrationOnButton.setPosition((this.width - this.vibrationOnButton.width) >> 1, this.soundOnButton.y + 53);
                    this.vibrationOffButton.setPosition((this.width - this.vibrationOffButton.width) >> 1, this.soundOnButton.y + 53);
                    break;
                }
                break;
            }
            case 7: {
                // The help box and its arrows are built on the first visit only; later visits just
                // reset the scroll.
                if (this.textBox == null) {
                    try {
                        this.upArrowImage = Image.createImage("/res/upArrow.png");
                        this.downArrowImage = Image.createImage("/res/downArrow.png");
                    } catch (Exception ex) {
                    }
                    this.textBox = new TextBox(10, 60, this.width - 20, 215, -1, -1);
                    this.textBox.textX = 10;
                    this.textBox.scrollOffset = 60;
                    this.textBox.text = "'Pot Shot' is an age old game practiced across India in different variation.\n" +
                            "In this version you have to break the pot by using the arrows on your key board/screen.\n" +
                            "The blue arrow button indicates the arrow you must use next.\n\n" +
                            "Controls:\n" +
                            "For keypad - use navigation keys or 2,4,6,8.\n" +
                            "For touch - use the virtual buttons.";
                    // Kept for paint, which uses it to decide whether the down arrow shows.
                    this.helpLineCount = TextUtil.lineCount(this.textBox.text, TextUtil.font, this.textBox.width);
                    // Overflow of the text past the box, with one extra line of margin. For
                    // example, 20 wrapped lines at 15 px in the 215 px box give 21*15 - 215 = 100
                    // px to scroll.
                    this.textBox.contentHeight = (TextUtil.lineCount(this.textBox.text, TextUtil.font, this.textBox.width) + 1) * TextUtil.lineHeight - this.textBox.height;
                    // Text that fits gets 0, which leaves no room to scroll in the clamps of the
                    // input handlers.
                    if (this.textBox.contentHeight < 0) {
                        this.textBox.contentHeight = 0;
                    } else {
                        // scrollRange starts at the box height and drops by the number of whole
                        // overflow lines. For large overflows the leftover pixels are added back,
                        // e.g. 100 px of overflow at 15 px gives 215 - 6 = 209.
                        this.textBox.scrollRange = this.textBox.height;
                        if (this.textBox.contentHeight < this.textBox.scrollRange - 20) {
                            this.textBox.scrollRange -= this.textBox.contentHeight / TextUtil.lineHeight;
                        } else {
                            this.textBox.scrollRange -= this.textBox.contentHeight / TextUtil.lineHeight;
                            this.textBox.scrollRange += this.textBox.contentHeight % TextUtil.lineHeight;
                        }
                    }
                }
                // 60 equals the box's y, so every visit opens at the top of the text.
                this.textBox.scrollOffset = 60;
                break;
            }
            case 8: {
                if (this.aboutImage == null) {
                    try {
                        this.aboutImage = Image.createImage("/res/aboutLogo.png");
                    } catch (Exception ex) {
                    }
                    break;
                }
                break;
            }
        }
        this.state = newState;
    }

    /**
     * Resets everything for a fresh pot: positions, animation, hit streak, feedback and a
     * reshuffled sequence, plus the hit target for newLevel. brokenCount is not touched, so Play
     * and level complete zero it themselves, while the pot-broken path keeps counting toward the
     * level's ten.
     */
    private void startLevel(int newLevel) {
        this.anchorX = 150;
        this.anchorY = 98;
        this.phase = 0;
        this.frameIndex = 0;
        this.sequenceIndex = 0;
        if (this.pot != null) {
            this.pot.setPosition(this.anchorX, this.anchorY);
        }
        this.slideX = 150;
        this.slideY = -5;
        this.swayCounter = 0;
        if (this.hand != null) {
            this.hand.setPosition(this.slideX, this.slideY);
        }
        this.idleTicks = 0;
        this.hitCount = 0;
        this.feedbackState = -1;
        // The sequence array is allocated once with 10 entries and reused by every later call.
        if (this.sequence == null) {
            this.sequenceLength = 10;
            this.sequence = new int[this.sequenceLength];
        }
        this.level = newLevel;
        this.targetBreaks = 10;
        this.breakReported = false;
        // Levels 1 to 5 need 4 to 8 consecutive hits. Any other level uses 10 + level/2, e.g.
        // levels 6 and 7 need 13 and level 8 needs 14.
        switch (this.level) {
            case 1: {
                this.requiredHits = 4;
                break;
            }
            case 2: {
                this.requiredHits = 5;
                break;
            }
            case 3: {
                this.requiredHits = 6;
                break;
            }
            case 4: {
                this.requiredHits = 7;
                break;
            }
            case 5: {
                this.requiredHits = 8;
                break;
            }
            default: {
                this.requiredHits = 10 + (level >> 1);
                break;
            }
        }
        this.shuffleSequence();
    }

    /**
     * Fills every entry with an index 0 to 3 (Math.abs of the remainder by 4). A value equal to
     * its predecessor is bumped to the next index, so 2 after 2 becomes 3 and 3 after 3 becomes 0,
     * and neighbours always differ. Reading restarts at index 0.
     */
    private void shuffleSequence() {
        for (int i = 0; i < this.sequenceLength; ++i) {
            this.sequence[i] = Math.abs(this.random.nextInt() % 4);
            if (i > 0 && this.sequence[i] == this.sequence[i - 1]) {
                this.sequence[i] = (this.sequence[i] + 1) % 4;
            }
        }
        this.sequenceIndex = 0;
    }

    /**
     * Game loop: each pass advances the current state, handles at most one queued key, requests a
     * repaint and sleeps out the rest of a 50 ms budget, for up to about 20 updates a second. The
     * loop ends once this.thread no longer refers to the running thread. An exception in a pass is
     * printed and the loop goes on.
     */
    public final void run() {
        Thread currentThread = Thread.currentThread();
        while (currentThread == this.thread) {
            this.frameStart = System.currentTimeMillis();
            try {
                ++this.tickCounter;
                switch (this.state) {
                    case 0: {
                        // Leaves the intro after more than 60 ticks (at least about 3 s) and only
                        // once ready is true; paint shows the logo for the first 40 ticks and the
                        // splash after that.
                        if (this.tickCounter > 60 && this.ready) {
                            this.pendingKey = 0;
                            this.tickCounter = 0;
                            this.setScreen(1);
                            break;
                        }
                        break;
                    }
                    case 1:
                    case 6:
                    case 7:
                    case 8: {
                        // Menu-like screens have no timed logic, so only queued input is
                        // processed.
                        if (this.pendingKey != 0) {
                            this.processInput();
                            break;
                        }
                        break;
                    }
                    case 2: {
                        // The pot has received its last hit: the break animation plays instead of
                        // the idle loop.
                        if (this.hitCount == this.requiredHits) {
                            // Steps one pot frame per tick and holds on the last frame.
                            if (this.frameIndex < this.pot.frames.length - 1) {
                                ++this.frameIndex;
                            }
                            // The broken-pot effects fire only once per pot, on the last
                            // frame, because breakReported guards it.
                            if (this.frameIndex > 2) {
                                if (this.frameIndex == this.pot.frames.length - 1 && !this.breakReported) {
                                    this.midlet.playEffect(2);
                                    this.breakReported = true;
                                    this.midlet.onPotBroken();
                                }
                                // phase advances every other tick and wraps at 6. Reaching 5
                                // counts the pot as broken, so about 10 ticks pass from phase 0 to
                                // the end of the round.
                                if (this.tickCounter % 2 == 0) {
                                    ++this.phase;
                                    this.phase %= 6;
                                    if (this.phase == 5) {
                                        ++this.brokenCount;
                                        // Picks the mascot shown on the result screen; Math.abs of
                                        // the remainder keeps the index within 0 to length-1.
                                        this.mascotIndex = (byte) Math.abs(this.random.nextInt() % this.mascotImages.length);
                                        // The tenth broken pot ends the level with state 4; any
                                        // other goes to state 5. Zeroing tickCounter makes those
                                        // screens' 20- and 25-tick delays count from here.
                                        if (this.brokenCount == this.targetBreaks) {
                                            this.state = 4;
                                            this.tickCounter = 0;
                                        } else {
                                            this.state = 5;
                                            this.tickCounter = 0;
                                        }
                                    }
                                }
                            }
                        } else {
                            // idleTicks rises every second tick, and every 20 rises (10 +
                            // sequenceLength), i.e. 40 ticks or at least 2 s, the target moves on
                            // by itself. A wrap reshuffles the sequence, just as a press does.
                            if ((this.tickCounter & 1) == 0) {
                                this.idleTicks++;
                                if (this.idleTicks % (10 + this.sequenceLength) == 0) {
                                    this.sequenceIndex = (byte) ((this.sequenceIndex + 1) % this.sequenceLength);
                                    if (this.sequenceIndex == 0) {
                                        this.shuffleSequence();
                                    }
                                }
                            }
                            // The feedback mark stays for 10 ticks after a press, then is hidden.
                            if (this.feedbackTimer > 0) {
                                --this.feedbackTimer;
                            } else {
                                this.feedbackState = -1;
                            }
                            // The idle pot animation steps every third tick and wraps around its
                            // frames.
                            if (this.tickCounter % 3 == 0) {
                                ++this.frameIndex;
                                this.frameIndex %= this.pot.frames.length;
                            }
                            // The counter runs 1 to 14 moving the hand up 1 px per tick, then 15
                            // to 28 moving it down; at 29 it resets. The 14 px up and 14 px down
                            // cancel, so the hand returns to where it began.
                            ++this.swayCounter;
                            if (this.swayCounter < 15) {
                                --this.hand.y;
                            } else if (this.swayCounter < 29) {
                                ++this.hand.y;
                            }
                            if (this.swayCounter >= 29) {
                                this.swayCounter = 0;
                            }
                        }
                        // Input runs after this tick's animation, so a press that completes the
                        // pot starts the break animation on the next tick.
                        if (this.pendingKey != 0) {
                            this.processInput();
                            break;
                        }
                        break;
                    }
                    case 3:
                    case 4:
                    case 5: {
                        // Holds the sway cycle at its start while an overlay screen is shown.
                        this.swayCounter = 0;
                        if (this.pendingKey != 0) {
                            this.processInput();
                            break;
                        }
                        break;
                    }
                }
                // repaint only queues a paint request, so the time measured covers the update and
                // not the drawing.
                this.repaint();
                // For example, 12 ms of work leaves 38 ms of sleep; a pass over 50 ms does not
                // sleep at all.
                this.frameStart = System.currentTimeMillis() - this.frameStart;
                if (this.frameStart < 50L) {
                    Thread.sleep(50L - this.frameStart);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Hiding the canvas during play sends the game to the menu, and gameStarted makes Continue
     * available there; other screens are left unchanged.
     */
    @Override
    public final void hideNotify() {
        if (this.state == 2) {
            this.gameStarted = true;
            this.setScreen(1);
        }
    }

    /**
     * Draws only the current state. The layout assumes a 240 px wide portrait screen, so any other
     * width gets a white screen with a message and nothing else.
     */
    @Override
    public final void paint(Graphics g) {
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        if (this.getWidth() != 240) {
            g.setColor(16777215);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(0);
            g.setFont(TextUtil.font);
            TextUtil.drawText("Landscape view is not supported. Please switch back to Portrait view", g, this.getWidth() >> 1, (this.getHeight() >> 1) - 10, this.getWidth() - 10, 65);
            return;
        }
        // The black fill clears the previous frame. Images are anchored with 20 (TOP|LEFT) or 3
        // (HCENTER|VCENTER).
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        g.setFont(TextUtil.font);
        switch (this.state) {
            case 0: {
                if (this.tickCounter < 40) {
                    if (this.introLogo != null) {
                        g.setColor(16777215);
                        g.fillRect(0, 0, this.width, this.height);
                        g.drawImage(this.introLogo, this.width >> 1, this.height >> 1, 3);
                        break;
                    }
                    break;
                } else {
                    g.drawImage(this.splashImage, 0, 0, 20);
                    break;
                }
            }
            case 1: {
                g.drawImage(this.menuBackground, 0, 0, 20);
                // Shift binds more loosely than minus, so width - w >> 1 is (width - w) >> 1,
                // which centres the title.
                g.drawImage(this.titleImage, this.width - this.titleImage.getWidth() >> 1, 5, 20);
                if (this.gameStarted) {
                    this.continueButton.paint(g);
                }
                this.playButton.paint(g);
                this.optionButton.paint(g);
                this.helpButton.paint(g);
                this.aboutButton.paint(g);
                this.exitButton.paint(g);
                // The focused button is drawn again in state 1 and then put back to 0, so the
                // highlight lasts only for this frame and a real touch press, which leaves state
                // nonzero, is not overwritten.
                if (this.gameStarted && this.selected == 0 && this.continueButton.state == 0) {
                    this.continueButton.state = 1;
                    this.continueButton.paint(g);
                    this.continueButton.state = 0;
                }
                switch (this.selected) {
                    case 1: {
                        if (this.playButton.state == 0) {
                            this.playButton.state = 1;
                            this.playButton.paint(g);
                            this.playButton.state = 0;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.optionButton.state == 0) {
                            this.optionButton.state = 1;
                            this.optionButton.paint(g);
                            this.optionButton.state = 0;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (this.helpButton.state == 0) {
                            this.helpButton.state = 1;
                            this.helpButton.paint(g);
                            this.helpButton.state = 0;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        if (this.aboutButton.state == 0) {
                            this.aboutButton.state = 1;
                            this.aboutButton.paint(g);
                            this.aboutButton.state = 0;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        if (this.exitButton.state == 0) {
                            this.exitButton.state = 1;
                            this.exitButton.paint(g);
                            this.exitButton.state = 0;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5: {
                // All four game screens share the board, hand, pot, progress strip and HUD; the
                // overlays for states 3, 4 and 5 are drawn on top.
                g.drawImage(this.boardImage, 0, 0, 20);
                g.setFont(TextUtil.font);
                if (this.phase > 1 && this.phase < 3) {
                    g.drawImage(this.shadowImage, this.hand.x + 10, this.hand.y + 100, 3);
                }
                // On overlay screens paint itself resets frameIndex and the hand's y, and run and
                // the next round see those values.
                if (this.state == 3 || this.state == 5 || this.state == 4) {
                    this.frameIndex = 0;
                    this.hand.y = 10;
                }
                // The hand is clipped to the full height during play and during the first 40 ticks
                // of level complete, and to 150 px on the other overlays.
                if (this.state != 3 && this.state != 5 && (this.state != 4 || this.tickCounter <= 40)) {
                    g.setClip(this.hand.x, 10, this.width, this.height);
                } else {
                    g.setClip(this.hand.x, 10, this.width, 150);
                }
                // Narrows the clip further to a 141 px column from slideX, starting at the hand's
                // current y.
                g.clipRect(this.slideX, this.hand.y, 141, 400);
                this.hand.paint(g, this.phase);
                g.setClip(0, 0, this.width, this.height);
                // The progress strip is a 50 by 12 window; the image moves 50 px left for every 5
                // frame indexes, e.g. frameIndex 12 gives 12/5*50 = 100, which shows the third
                // cell.
                g.setClip(this.pot.x - 5, this.pot.y + 170, 50, 12);
                g.drawImage(this.progressImage, this.pot.x - 5 - this.frameIndex / 5 * 50, this.pot.y + 170, 20);
                g.setClip(0, 0, this.width, this.height);
                this.pot.paint(g, this.frameIndex);
                g.setClip(0, 0, this.width, this.height);
                if (this.state == 2) {
                    for (int i = 0; i < this.buttons.length; ++i) {
                        this.buttons[i].paint(g);
                    }
                    // While feedback shows, the last pressed button is drawn in its pressed image.
                    if (this.feedbackState >= 0) {
                        g.drawImage(this.buttons[this.selected].images[1], this.buttons[this.selected].x, this.buttons[this.selected].y, 20);
                    }
                    // The target arrow shows only until the pot is broken.
                    if (this.hitCount < this.requiredHits) {
                        g.drawImage(this.targetImages[this.sequence[this.sequenceIndex]], 2, 70, 20);
                    }
                    if (this.feedbackState >= 0) {
                        g.drawImage(this.feedbackImages[this.feedbackState], this.feedbackX, this.feedbackY, 20);
                    }
                    this.backButton.paint(g);
                } else if (this.state == 3) {
                    // Moves the whole instruction overlay 5 px down, undone after drawing.
                    g.translate(0, 5);
                    g.drawImage(this.centerImage, this.width >> 1, this.height >> 1, 3);
                    g.setColor(16776960);
                    // Yellow (0xFFFF00) text with the level's hit count inserted, e.g. level 1
                    // reads "Hit the buttons 4 times...".
                    TextUtil.drawText(this.hitInstructionPrefix + this.requiredHits + this.hitInstructionSuffix, g, this.width >> 1, (this.height >> 1) - 55, 220, 65);
                    // nextSelected is true only after Play from the menu, and then prevImage is
                    // drawn instead of nextImage.
                    if (this.nextSelected) {
                        g.drawImage(this.prevImage, this.width - this.prevImage.getWidth() >> 1, (this.height - this.prevImage.getHeight() >> 1) + 47, 20);
                    } else {
                        g.drawImage(this.nextImage, this.width - this.nextImage.getWidth() >> 1, (this.height - this.nextImage.getHeight() >> 1) + 47, 20);
                    }
                    g.translate(0, -5);
                } else if (this.state == 5) {
                    g.drawImage(this.mascotImages[this.mascotIndex], this.width - this.mascotImages[this.mascotIndex].getWidth() >> 1, (this.height - this.mascotImages[this.mascotIndex].getHeight() >> 1) - 53, 20);
                    // The next prompt appears after 20 ticks; pointerReleased accepts it only
                    // after 25.
                    if (this.tickCounter > 20) {
                        g.drawImage(this.nextImage, this.width - this.nextImage.getWidth() >> 1, (this.height - this.nextImage.getHeight() >> 1) - 7, 20);
                    }
                } else if (this.state == 4) {
                    // Level complete shows the mascot for the first 20 ticks, then the
                    // level-complete image with the next prompt.
                    if (this.tickCounter < 20) {
                        g.drawImage(this.mascotImages[this.mascotIndex], this.width - this.mascotImages[this.mascotIndex].getWidth() >> 1, this.height - this.mascotImages[this.mascotIndex].getHeight() >> 1, 20);
                    } else {
                        g.drawImage(this.levelCompleteImage, this.width - this.levelCompleteImage.getWidth() >> 1, (this.height - this.levelCompleteImage.getHeight() >> 1) - 23, 20);
                        g.drawImage(this.nextImage, this.width - this.nextImage.getWidth() >> 1, (this.height - this.nextImage.getHeight() >> 1) + 23, 20);
                    }
                }
                // Restores the full clip so the HUD text is never cut off by an earlier clip.
                g.setClip(0, 0, this.width, this.height);
                g.setColor(0);
                g.drawString("Level: " + this.level, 5, 2, 20);
                g.drawString("Broken: " + this.brokenCount, 5, 25, 20);
                break;
            }
            case 6: {
                g.drawImage(this.menuBackground, 0, 0, 20);
                // Draws the options button as a title at y 15 with the paint overload that takes a
                // position, forced to its normal image.
                this.optionButton.state = 0;
                this.optionButton.paint(g, this.width - this.optionButton.width >> 1, 15);
                // Highlights the focused row's on and off variants for this frame only; all four
                // are reset after drawing.
                if (this.selected == 0) {
                    this.soundOnButton.state = 1;
                    this.soundOffButton.state = 1;
                } else if (this.selected == 1) {
                    this.vibrationOnButton.state = 1;
                    this.vibrationOffButton.state = 1;
                }
                if (!this.soundEnabled) {
                    this.soundOffButton.paint(g);
                } else {
                    this.soundOnButton.paint(g);
                }
                if (!this.vibrationEnabled) {
                    this.vibrationOffButton.paint(g);
                } else {
                    this.vibrationOnButton.paint(g);
                }
                this.soundOffButton.state = 0;
                this.vibrationOffButton.state = 0;
                this.soundOnButton.state = 0;
                this.vibrationOnButton.state = 0;
                this.backButton.paint(g);
                break;
            }
            case 7: {
                g.drawImage(this.menuBackground, 0, 0, 20);
                this.helpButton.state = 0;
                this.helpButton.paint(g, this.width - this.helpButton.width >> 1, 15);
                // Clips the text to the box so lines scrolled outside it are hidden.
                g.setClip(this.textBox.x, this.textBox.y, this.textBox.width, this.textBox.height);
                this.textBox.paint(g);
                g.setClip(0, 0, this.width, this.height);
                // The up arrow shows once the text is scrolled, i.e. the offset is above the box
                // top. The down arrow shows while text remains below, when offset +
                // (lines*lineHeight - height) is still past the top.
                if (this.textBox.scrollOffset < this.textBox.y) {
                    g.drawImage(this.upArrowImage, this.width - this.upArrowImage.getWidth() >> 1, this.height - 30, 20);
                }
                if (this.textBox.scrollOffset + (this.helpLineCount * TextUtil.lineHeight - this.textBox.height) > this.textBox.y) {
                    g.drawImage(this.downArrowImage, this.width - this.downArrowImage.getWidth() >> 1, this.height - 18, 20);
                }
                this.backButton.paint(g);
                break;
            }
            case 8: {
                g.drawImage(this.menuBackground, 0, 0, 20);
                if (this.aboutImage != null) {
                    g.drawImage(this.aboutImage, this.width - this.aboutImage.getWidth() >> 1, 15, 20);
                }
                this.backButton.paint(g);
                break;
            }
        }
    }

    /**
     * Handles the key stored by keyPressed on the game thread and clears it at the end, whichever
     * branch ran. Most branches replay touch at one pixel inside a button's top-left corner, so
     * keys and touch run through the same pointer handlers.
     */
    private void processInput() {
        if (this.pendingKey == this.keyCodeLeft) {
            // do nothing
        } else if (this.pendingKey == this.keyCodeRight) {
            // The right soft key acts as the back button: the button is marked pressed and a
            // release is replayed on it.
            switch (this.state) {
                case 2: {
                    this.backButton.state = 1;
                    this.pointerReleased(this.backButton.x + 1, this.backButton.y + 1);
                    break;
                }
                case 6:
                case 7:
                case 8: {
                    this.backButton.state = 1;
                    this.pointerReleased(this.backButton.x + 1, this.backButton.y + 1);
                    break;
                }
            }
        } else if (this.pendingKey == 52) {
            // In play, keypad 4, 6, 2 and 8 press buttons 2, 3, 0 and 1. selected is set only when
            // the replayed release produced feedback, so paint highlights that button.
            switch (this.state) {
                case 2: {
                    this.pointerPressed(this.buttons[2].x + 1, this.buttons[2].y + 1);
                    this.pointerReleased(this.buttons[2].x + 1, this.buttons[2].y + 1);
                    if (this.feedbackState >= 0) {
                        this.selected = 2;
                    }
                    break;
                }
            }
        } else if (this.pendingKey == 54) {
            switch (this.state) {
                case 2: {
                    this.pointerPressed(this.buttons[3].x + 1, this.buttons[3].y + 1);
                    this.pointerReleased(this.buttons[3].x + 1, this.buttons[3].y + 1);
                    if (this.feedbackState >= 0) {
                        this.selected = 3;
                    }
                    break;
                }
            }
        } else if (this.pendingKey == 50) {
            switch (this.state) {
                case 1: {
                    // (selected + 5) % 6 steps up with wrap-around; without a game in progress row
                    // 0 (Continue) is hidden, so moving up from Play wraps to Exit.
                    this.selected = (this.selected + 5) % 6;
                    if (this.selected == 0 && !this.gameStarted) {
                        this.selected = 5;
                    }
                    break;
                }
                case 2: {
                    this.pointerPressed(this.buttons[0].x + 1, this.buttons[0].y + 1);
                    this.pointerReleased(this.buttons[0].x + 1, this.buttons[0].y + 1);
                    if (this.feedbackState >= 0) {
                        this.selected = 0;
                    }
                    break;
                }
                case 6: {
                    // There are only two rows, so up and down both just toggle between them.
                    this.selected = (this.selected + 1) % 2;
                    break;
                }
                case 7: {
                    // Scrolls the help text back toward the top by one line, then clamps the
                    // offset between the top (y) and y - (contentHeight - 10).
                    this.textBox.scrollOffset += TextUtil.lineHeight;
                    if (this.textBox.scrollOffset > this.textBox.y) {
                        this.textBox.scrollOffset = this.textBox.y;
                        break;
                    }
                    if (this.textBox.scrollOffset < this.textBox.y - (this.textBox.contentHeight - 10)) {
                        this.textBox.scrollOffset = this.textBox.y - (this.textBox.contentHeight - 10);
                        break;
                    }
                    break;
                }
            }
        } else if (this.pendingKey == 56) {
            switch (this.state) {
                case 1: {
                    // Steps down with wrap-around; Exit wraps to 0, which becomes Play when
                    // Continue is hidden.
                    this.selected = (this.selected + 1) % 6;
                    if (!this.gameStarted && this.selected == 0) {
                        this.selected = 1;
                    }
                    break;
                }
                case 2: {
                    this.pointerPressed(this.buttons[1].x + 1, this.buttons[1].y + 1);
                    this.pointerReleased(this.buttons[1].x + 1, this.buttons[1].y + 1);
                    if (this.feedbackState >= 0) {
                        this.selected = 1;
                    }
                    break;
                }
                case 6: {
                    this.selected = (this.selected + 1) % 2;
                    break;
                }
                case 7: {
                    // Scrolls the help text one line further down, with the same clamps as
                    // scrolling up.
                    this.textBox.scrollOffset -= TextUtil.lineHeight;
                    if (this.textBox.scrollOffset > this.textBox.y) {
                        this.textBox.scrollOffset = this.textBox.y;
                        break;
                    }
                    if (this.textBox.scrollOffset < this.textBox.y - (this.textBox.contentHeight - 10)) {
                        this.textBox.scrollOffset = this.textBox.y - (this.textBox.contentHeight - 10);
                        break;
                    }
                    break;
                }
            }
        } else if (this.pendingKey == 53) {
            // The fire key or 5 activates the focused menu item, toggles the focused option, or
            // dismisses an overlay.
            switch (this.state) {
                case 1: {
                    switch (this.selected) {
                        case 0: {
                            this.continueButton.state = 1;
                            this.pointerReleased(this.continueButton.x + 1, this.continueButton.y + 1);
                            break;
                        }
                        case 1: {
                            this.playButton.state = 1;
                            this.pointerReleased(this.playButton.x + 1, this.playButton.y + 1);
                            break;
                        }
                        case 2: {
                            this.optionButton.state = 1;
                            this.pointerReleased(this.optionButton.x + 1, this.optionButton.y + 1);
                            this.selected = 0;
                            break;
                        }
                        case 3: {
                            this.helpButton.state = 1;
                            this.pointerReleased(this.helpButton.x + 1, this.helpButton.y + 1);
                            break;
                        }
                        case 4: {
                            this.aboutButton.state = 1;
                            this.pointerReleased(this.aboutButton.x + 1, this.aboutButton.y + 1);
                            break;
                        }
                        case 5: {
                            // Exit is handled directly rather than through a replayed release.
                            this.midlet.exitGame();
                            break;
                        }
                    }
                    break;
                }
                case 3:
                case 4:
                case 5: {
                    // On overlays the hand goes back to its start height and a release is replayed
                    // at (1,1); the tick guards in pointerReleased still decide whether it counts.
                    this.hand.y = -5;
                    this.pointerReleased(1, 1);
                    break;
                }
                case 6: {
                    if (this.selected == 0) {
                        this.soundEnabled = !this.soundEnabled;
                        break;
                    }
                    if (this.selected == 1) {
                        this.vibrationEnabled = !this.vibrationEnabled;
                        break;
                    }
                    break;
                }
            }
        }
        this.pendingKey = 0;
    }

    /**
     * Only stores a normalized code in pendingKey; a second key before the next tick replaces the
     * first. '*' (42) and '#' (35) act as the left and right soft keys. Digits use the MIDP
     * KEY_NUM codes (50 is 2, 52 is 4, 53 is 5, 54 is 6, 56 is 8), and any other key falls back to
     * getGameAction, which maps UP, DOWN, LEFT, RIGHT and FIRE onto those digit codes.
     */
    @Override
    protected final void keyPressed(int keyCode) {
        if (Math.abs(keyCode) == this.keyCodeLeft || Math.abs(keyCode) == 21 || keyCode == 42) {
            this.pendingKey = this.keyCodeLeft;
        } else if (Math.abs(keyCode) == this.keyCodeRight || Math.abs(keyCode) == 22 || keyCode == 35) {
            this.pendingKey = this.keyCodeRight;
        } else if (keyCode == 49) {
            this.pendingKey = 49;
        } else if (keyCode == 51) {
            this.pendingKey = 51;
        } else if (keyCode == 50) {
            this.pendingKey = 50;
        } else if (keyCode == 56) {
            this.pendingKey = 56;
        } else if (keyCode == 52) {
            this.pendingKey = 52;
        } else if (keyCode == 54) {
            this.pendingKey = 54;
        } else if (keyCode == 53) {
            this.pendingKey = 53;
        } else {
            switch (this.getGameAction(keyCode)) {
                case Canvas.UP: {
                    this.pendingKey = 50;
                    break;
                }
                case Canvas.DOWN: {
                    this.pendingKey = 56;
                    break;
                }
                case Canvas.LEFT: {
                    this.pendingKey = 52;
                    break;
                }
                case Canvas.RIGHT: {
                    this.pendingKey = 54;
                    break;
                }
                case Canvas.FIRE: {
                    this.pendingKey = 53;
                    break;
                }
            }
        }
    }

    /**
     * Scrolls the help text. When the text box reports dragging, the content follows the finger;
     * otherwise a drag in the strip right of x 210 inside the box works like a scroll bar.
     */
    @Override
    protected final void pointerDragged(final int x, final int y) {
        if (this.state == 7) {
            if (this.textBox.dragging == 1) {
                // Content moves with the finger, e.g. dragging 10 px down raises the offset by 10;
                // it is clamped between y - contentHeight and y.
                this.textBox.scrollOffset += y - this.textBox.dragStartY;
                this.textBox.dragStartY = y;
                if (this.textBox.scrollOffset > this.textBox.y) {
                    this.textBox.scrollOffset = this.textBox.y;
                } else if (this.textBox.scrollOffset < this.textBox.y - this.textBox.contentHeight) {
                    this.textBox.scrollOffset = this.textBox.y - this.textBox.contentHeight;
                }
            } else if (x > 210 && y > this.textBox.y && y < this.textBox.y + this.textBox.height) {
                // Parses as (y - dragStartY) << 1: the drag moves the text the opposite way at
                // twice the speed, e.g. 100 to 110 lowers the offset by 20.
                this.textBox.scrollOffset -= y - this.textBox.dragStartY << 1;
                this.textBox.dragStartY = y;
                if (this.textBox.scrollOffset > this.textBox.y) {
                    this.textBox.scrollOffset = this.textBox.y;
                } else if (this.textBox.scrollOffset < this.textBox.y - this.textBox.contentHeight) {
                    this.textBox.scrollOffset = this.textBox.y - this.textBox.contentHeight;
                }
            }
        }
    }

    /**
     * Only records which item is under the finger and its pressed state; every action runs on
     * release.
     */
    @Override
    protected final void pointerPressed(int x, int y) {
        boolean pressed = false;
        switch (this.state) {
            case 1: {
                // Continue is tested only when it is visible; the assignment inside the condition
                // records whether it was hit.
                if (this.gameStarted && (pressed = this.continueButton.isPressed(x, y))) {
                    this.selected = 0;
                }
                if (!pressed) {
                    if (this.playButton.isPressed(x, y)) {
                        this.selected = 1;
                    } else if (this.optionButton.isPressed(x, y)) {
                        this.selected = 2;
                    } else if (this.helpButton.isPressed(x, y)) {
                        this.selected = 3;
                    } else if (this.aboutButton.isPressed(x, y)) {
                        this.selected = 4;
                    } else if (this.exitButton.isPressed(x, y)) {
                        this.selected = 5;
                    }
                }
                break;
            }
            case 2: {
                // Taps on the play buttons are ignored once the pot is broken. The first button
                // under the point wins, and its index becomes the highlight.
                if (this.hitCount < this.requiredHits) {
                    for (int i = 0; i < this.buttons.length; ++i) {
                        pressed |= this.buttons[i].isPressed(x, y);
                        if (pressed) {
                            this.selected = i;
                            break;
                        }
                    }
                }
                if (!pressed) {
                    // The back button is tested only when no play button was hit.
                    this.backButton.isPressed(x, y);
                }
                break;
            }
            case 6: {
                // The toggles are tested only if back was not hit; both variants of a setting map
                // to the same row.
                if (!this.backButton.isPressed(x, y)) {
                    if (this.soundOnButton.isPressed(x, y)) {
                        this.selected = 0;
                    } else if (this.soundOffButton.isPressed(x, y)) {
                        this.selected = 0;
                    } else if (this.vibrationOnButton.isPressed(x, y)) {
                        this.selected = 1;
                    } else if (this.vibrationOffButton.isPressed(x, y)) {
                        this.selected = 1;
                    }
                }
                break;
            }
            case 7: {
                if (!pressed) {
                    pressed |= this.backButton.isPressed(x, y);
                }
                // A press in the right 30 px of the box that the text box itself does not take
                // starts a scroll-bar drag at this y.
                if (!pressed && !this.textBox.isPressed(x, y) && x > this.width - 30 && y > this.textBox.y && y < this.textBox.y + this.textBox.height) {
                    this.textBox.dragStartY = y;
                }
                break;
            }
            case 8: {
                pressed |= this.backButton.isPressed(x, y);
                break;
            }
        }
    }

    /**
     * Carries out the action for the item under the release point. The order of the tests sets
     * priority, and most branches return as soon as one matches.
     */
    @Override
    protected final void pointerReleased(int x, int y) {
        boolean released = false;
        switch (this.state) {
            case 1: {
                // Exit is checked first and leaves the game immediately.
                released |= this.exitButton.isReleased(x, y);
                if (released) {
                    this.midlet.exitGame();
                    return;
                }
                if (this.gameStarted && !released) {
                    released |= this.continueButton.isReleased(x, y);
                    if (released) {
                        this.setScreen(3);
                    }
                }
                if (!released) {
                    released |= this.playButton.isReleased(x, y);
                    if (released) {
                        // Play starts a new game at level 1 with no broken pots and opens the
                        // instructions; nextSelected chooses the prompt image drawn there.
                        this.nextSelected = true;
                        this.level = 1;
                        this.brokenCount = 0;
                        this.startLevel(1);
                        this.setScreen(3);
                        return;
                    }
                }
                if (!released) {
                    released |= this.optionButton.isReleased(x, y);
                    if (released) {
                        this.setScreen(6);
                        return;
                    }
                }
                if (!released) {
                    released |= this.helpButton.isReleased(x, y);
                    if (released) {
                        this.setScreen(7);
                        return;
                    }
                }
                if (!released) {
                    released |= this.aboutButton.isReleased(x, y);
                    if (released) {
                        this.setScreen(8);
                        return;
                    }
                    break;
                }
                break;
            }
            case 2: {
                int pressedIndex = -1;
                released |= this.backButton.isReleased(x, y);
                if (released) {
                    this.gameStarted = true;
                    this.setScreen(1);
                    return;
                }
                if (!released) {
                    // Hits count only in the bottom 42 px, left of the last 58 px. A release
                    // anywhere else only clears the pressed state of all play buttons.
                    if (this.hitCount < this.requiredHits && y > this.height - 42 && x < this.width - 58) {
                        for (int j = 0; j < this.buttons.length; ++j) {
                            released |= this.buttons[j].isReleased(x, y);
                            if (released) {
                                pressedIndex = j;
                                // A correct button extends the streak; at requiredHits, frameIndex
                                // is zeroed so the break animation run then starts from the first
                                // frame. A wrong button resets the streak, and released is set to
                                // false to mark it a miss. For example, with 4 needed, correct,
                                // correct, wrong, correct leaves hitCount at 1.
                                if (j == this.sequence[this.sequenceIndex]) {
                                    ++this.hitCount;
                                    if (this.hitCount == this.requiredHits) {
                                        this.frameIndex = 0;
                                    }
                                } else {
                                    this.hitCount = 0;
                                    released = false;
                                }
                                this.feedbackX = this.buttons[pressedIndex].x + 5;
                                this.feedbackY = this.buttons[pressedIndex].y - 40;
                                break;
                            }
                        }
                        // Any release in the strip restarts the idle timer that moves the target
                        // on by itself.
                        this.idleTicks = 0;
                        // A correct hit shows the tick with sound effect 0, a miss the wrong mark
                        // with effect 1, each for 10 ticks, about 5 pixels right of and 40 above
                        // the button.
                        if (pressedIndex != -1) {
                            if (released) {
                                this.feedbackX = this.buttons[pressedIndex].x + 5;
                                this.feedbackY = this.buttons[pressedIndex].y - 40;
                                this.midlet.playEffect(0);
                                this.feedbackState = 1;
                                this.feedbackTimer = 10;
                            } else {
                                this.feedbackX = this.buttons[pressedIndex].x + 5;
                                this.feedbackY = this.buttons[pressedIndex].y - 40;
                                this.midlet.playEffect(1);
                                this.feedbackState = 0;
                                this.feedbackTimer = 10;
                            }
                        }
                        // The target moves on after every release in the strip, whether it hit,
                        // missed or touched no button; a wrap reshuffles the sequence.
                        this.sequenceIndex = (byte) ((this.sequenceIndex + 1) % this.sequenceLength);
                        if (this.sequenceIndex == 0) {
                            this.shuffleSequence();
                        }
                    } else {
                        for (int j = 0; j < this.buttons.length; ++j) {
                            this.buttons[j].state = 0;
                        }
                    }
                    break;
                }
                break;
            }
            case 3: {
                // Releases are ignored until tickCounter passes 10, so a tap carried over from the
                // previous screen does not skip the instructions.
                if (this.tickCounter > 10) {
                    this.phase = 0;
                    this.frameIndex = 0;
                    this.sequenceIndex = 0;
                    this.nextSelected = false;
                    this.hand.y = -5;
                    this.setScreen(2);
                    return;
                }
                break;
            }
            case 4: {
                // After 25 ticks, level complete moves to the next level with a zero broken count
                // and shows its instructions. Zeroing tickCounter restarts the 10-tick guard of
                // that screen.
                if (this.tickCounter > 25) {
                    ++this.level;
                    this.brokenCount = 0;
                    this.startLevel(this.level);
                    if (this.level > 1 && this.level % 2 == 0) {
                    }
                    this.setScreen(3);
                    this.tickCounter = 0;
                    break;
                }
                break;
            }
            case 5: {
                if (this.tickCounter > 25) {
                    // After 25 ticks, the pot-broken screen starts a fresh pot on the same level;
                    // brokenCount is kept.
                    this.startLevel(this.level);
                    this.hand.y = -5;
                    this.setScreen(2);
                    this.tickCounter = 0;
                    return;
                }
                break;
            }
            case 6: {
                released |= this.backButton.isReleased(x, y);
                if (released) {
                    this.setScreen(1);
                } else {
                    // All four toggles are marked pressed before testing, so a release over
                    // whichever variant is visible can register.
                    this.soundOnButton.state = 1;
                    this.soundOffButton.state = 1;
                    this.vibrationOnButton.state = 1;
                    this.vibrationOffButton.state = 1;
                    // Both sound variants overlap, so else-if flips the flag at most once per
                    // release.
                    if (this.soundOnButton.isReleased(x, y)) {
                        this.soundEnabled = !this.soundEnabled;
                    } else if (this.soundOffButton.isReleased(x, y)) {
                        this.soundEnabled = !this.soundEnabled;
                    }
                }
                // The vibration variants also overlap; returning after the first match flips the
                // flag only once.
                if (this.vibrationOnButton.isReleased(x, y)) {
                    this.vibrationEnabled = !this.vibrationEnabled;
                    return;
                }
                if (this.vibrationOffButton.isReleased(x, y)) {
                    this.vibrationEnabled = !this.vibrationEnabled;
                    return;
                }
                break;
            }
            case 7: {
                released |= this.backButton.isReleased(x, y);
                if (released) {
                    this.setScreen(1);
                    return;
                }
                // A release that is not on back goes to the text box.
                this.textBox.release(x, y);
                break;
            }
            case 8: {
                released |= this.backButton.isReleased(x, y);
                if (released) {
                    this.setScreen(1);
                    return;
                }
                break;
            }
        }
    }
}

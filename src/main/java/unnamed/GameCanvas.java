/*
 * Runs a side-scrolling game on a fixed 176×208 canvas. A thread started by startThread ticks
 * about once per frameDelay milliseconds: it turns raw key state into fresh presses, advances a
 * state machine (splash, animated title, menus, play, return to title), then repaints that same
 * state synchronously. Every state switch goes through setState, which zeroes the sub-mode and
 * cursor. Paired load and unload methods allocate and drop the images, sprites, tile maps and
 * per-segment enemy and obstacle lists that the next state reads. During play the hero drives a
 * clamped fixed-point camera over three tile layers, and only the segment the camera has reached
 * is updated and drawn.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import minolix.GameMain;

/**
 * 主游戏画布类
 * 处理游戏主循环、界面渲染、输入处理、游戏状态管理等核心功能
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    // 系统相关
    public Thread thread;                    // 游戏主循环线程
    /**
     * Set on the Graphics at the start of every paint, and its height is cached in fontHeight by
     * the constructor.
     */
    public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public GameMain game;                    // 游戏主类引用
    public boolean quit = false;             // 退出标志

    // 屏幕和视图尺寸
    public final int screenWidth;          // 屏幕宽度
    public final int screenHeight;         // 屏幕高度
    public final int viewWidth;                // 视图宽度
    public final int viewHeight;               // 视图高度
    /**
     * The view rectangle sits at (offsetX, offsetY) inside the fixed screen. A 160×160 view gives
     * offsets 8 and 24, and most draw calls in paint add them.
     */
    public final int offsetX;              // X轴偏移
    public final int offsetY;              // Y轴偏移
    public final int fontHeight;              // 字体高度

    // 游戏状态和时间
    public int frameCount;                   // 帧计数器
    /**
     * Target tick length in milliseconds. run waits out whatever remains after each tick, so 100
     * gives roughly ten ticks a second, and the hidden loop sleeps by the same amount.
     */
    public int frameDelay = 100;             // 帧延迟
    /**
     * Bit set of the keys currently held, using the KEY_FLAG_* bits. keyPressed and keyReleased
     * change it on the event thread, and hideNotify clears it.
     */
    public int keysDown = 0;                 // 按键状态
    public int lastKeys = 0;                 // 上一帧按键状态
    /**
     * Keys that went down since the previous tick, recomputed once per tick by updateKeys. Menu
     * and play logic test only this, so holding a key acts once.
     */
    public int keysPressed = 0;              // 本帧新按下的按键
    /**
     * Camera step of the last tick in 16.16 fixed point (see FP_SHIFT), passed straight to the
     * tile layers' scroll methods.
     */
    public int scrollDeltaX;                 // X轴滚动量
    public int scrollDeltaY;                 // Y轴滚动量
    /**
     * Tick counter for the current state. updateState adds one every tick and some states add
     * another; paint reads it for wipes, blinking and the splash switch.
     */
    public int stateTimer;             // 状态计时器

    // 游戏状态常量
    public static final byte STATE_SPLASH = 0;      // 开场画面状态
    public static final byte STATE_TITLE = 1;       // 标题动画状态
    public static final byte STATE_PREGAME = 2;     // 菜单状态
    public static final byte STATE_GAME = 3;        // 游戏进行状态
    public static final byte STATE_LEAVE = 4;       // 离开游戏状态
    public static final byte STATE_ENDGAME = 5;     // 关卡加载失败时设置的状态

    /**
     * Value of hero.phase in which the camera may flip its margin and the level-end test can pass.
     */
    private static final byte PLAYER_STANDING = 0;        // 玩家站立

    // 音乐和音频系统
    private Player music;                     // 背景音乐播放器

    // 图形和动画
    public Sprite menuSprite;              // 主菜单精灵动画
    public Image menuImage;                // 主菜单图片
    public Sprite titleSprite;             // 标题精灵动画
    public Image titleImage;               // 标题图片
    public Sprite monkeySprite;            // 猴子精灵动画
    public Image monkeyImage;              // 猴子图片
    /**
     * Two splash screens shown one after the other; loaded in the constructor and dropped when the
     * splash state ends.
     */
    public Image[] splashImages = new Image[2];  // 开场画面图片数组
    public Image titleBackground;              // 主界面背景
    public Sprite pauseSprite;             // 暂停面板精灵
    public Image pauseImage;               // 暂停面板图片
    public Image hpSlotImage;                // HP槽背景图片
    public Image hpImage;               // 生命值条图片
    /**
     * Selected entry in whichever menu or prompt is active. setState resets it, and menuSprite and
     * pauseSprite use it directly as part of an animation index.
     */
    public byte cursor;                // 光标位置

    // 游戏关卡和地图
    public byte levelIndex;            // 当前关卡
    /**
     * Tile layers by depth. Layer 0 is rendered once into mapImage and then set to null. Layer 1
     * is the optional middle layer, scrolled at a third of the speed. Layer 2 is the playfield
     * that holds the camera position and receives the collision map.
     */
    public TileMap[] layers = new TileMap[3];      // 地图层数组
    /**
     * Snapshot of layer 0 drawn at camera (0, 0); drawBackground blits it every frame without
     * scrolling.
     */
    public Image mapImage = null;                  // 地图缓存图片
    /**
     * Created once by createHero and kept across levels, which only reset it afterwards;
     * releaseHero drops it when returning to the title.
     */
    public Player2 hero;                          // 玩家角色
    /**
     * Set to 1 by loadGame, so the first death in a level goes straight to the sub-mode 5 prompt.
     */
    public byte lives;                // 生命数量
    /**
     * Screen x inside the view where the camera tries to keep the hero: 56, or viewWidth - 56 when
     * the hero stands with facing equal to 8.
     */
    public int leftMargin;                         // 左边距
    public byte state;              // 当前游戏状态

    // 游戏模式和进度
    public byte mode;                // 子状态/菜单索引
    /**
     * Sub-mode restored when the pause prompt is resumed with the left soft key or fire.
     */
    public byte savedMode;           // 暂停前保存的子状态
    
    // 游戏进度数组
    public int[] progress = new int[3];        // 0:已解锁章节, 1:静音标志, 2:中景层显示

    // 怪物和敌人系统
    public Vector[] monsters = null;  // 怪物列表数组
    /**
     * Enemy images are loaded lazily by loadMonsterImages when the first enemy needing them is
     * created, shared by all enemies of that kind, and cleared together by unloadMonsterImages.
     */
    public Image bullImage;                  // 牛怪物图片
    public Image bullWeaponImage;            // 牛武器图片
    public Image batImage;                  // 蝙蝠怪物图片
    public Image statuaryImage;          // 石像怪物图片
    public Image birdImage;                // 鸟怪物图片
    public Image boneImage;               // 骷髅怪物图片
    public Image boneWeaponImage;         // 骷髅武器图片
    public Image bearImage;    // 熊怪物图片
    public Image fireballImage;           // 火球图片

    // Boss相关图片
    public Image boss1Image;               // 第一个Boss图片
    public Image boss1WeaponImage;         // 第一个Boss武器图片
    public Image boss2Image;                     // Boss2图片
    public Image boss3Image;                     // Boss3图片
    public Image bossHeadImage;                  // Boss头像图片

    public Image itemImage;                  // 物品图片

    // 障碍物和环境对象
    public Vector[] obstacles = null;  // 障碍物列表数组
    /**
     * Loaded on demand by loadClouds, for obstacle types 2 and 1 respectively, and cleared by
     * unloadField.
     */
    public Image upCloudImage;                   // 云朵图片(类型2)
    public Image downCloudImage;               // 云朵图片(类型1)

    // 游戏段落和摄像机控制
    public byte segmentCount;              // 游戏段落数量
    /**
     * Segment the camera has reached. Only monsters[segmentIndex] and obstacles[segmentIndex] are
     * updated and drawn, and within a level it only increases.
     */
    public byte segmentIndex;        // 当前段落索引
    /**
     * World x where each segment starts, as read by loadField, with segment 0 fixed at 0.
     * updateScene moves on when the camera x reaches the next entry.
     */
    public int[] segmentStarts;  // 各段落起始位置数组
    /**
     * Starts false, so run idles until showNotify first sets it; hideNotify clears it again.
     */
    public boolean visible;              // 可见性标志

    /**
     * Only the view size varies; the screen is fixed at 176×208. The splash images load here so
     * the first paint has something to show. The loop is not started until startThread is called.
     */
    public GameCanvas(GameMain game, int viewW, int viewH) {
        this.game = game;
        screenWidth = 176;   // 设置屏幕宽度为176像素
        screenHeight = 208;  // 设置屏幕高度为208像素
        viewWidth = viewW;
        viewHeight = viewH;
        offsetX = (screenWidth - viewWidth) / 2;  // 水平居中偏移
        offsetY = (screenHeight - viewHeight) / 2;  // 垂直居中偏移
        fontHeight = font.getHeight();  // 字体高度
        stateTimer = 0;
        levelIndex = 0;
        setState(STATE_SPLASH);
        loadSplash();

        leftMargin = 56;  // 设置左边距
        segmentStarts = null;
        // Middle layer on by default; the splash state later passes progress to SaveStore.loadInts
        // before the title loads.
        progress[2] = 1;
    }

    /**
     * 加载开场画面图片资源
     * 加载两张开场画面图片
     */
    private void loadSplash() {
        try {
            // A failed load is printed and leaves that slot null.
            splashImages[0] = Image.createImage("/cmnet_splash.png");
            splashImages[1] = Image.createImage("/box_splash.png");
        } catch (Exception ioerror) {
            ioerror.printStackTrace();
        }
    }

    /**
     * 卸载开场画面图片资源
     * 释放图片内存以节省资源
     */
    private void unloadSplash() {
        // Called just before loadTitle, so the collection runs before the title images are
        // allocated.
        splashImages[0] = null;
        splashImages[1] = null;
        System.gc();  // 强制垃圾回收
    }

    /**
     * 加载标题界面相关资源
     * 包含菜单动画、标题图片、猴子动画等
     */
    private void loadTitle() {
        // Image failures are caught here, but the sprite setup below still runs and reads the .dat
        // files either way.
        try {
            titleBackground = Image.createImage("/title_bg.png");
            titleImage = Image.createImage("/title.png");
            monkeyImage = Image.createImage("/monkey.png");
            menuImage = Image.createImage("/menu.png");
        } catch (Exception ioerror) {
            ioerror.printStackTrace();
        }
        // 创建主菜单精灵动画
        menuSprite = new Sprite();
        menuSprite.image = menuImage;
        InputStream stream = Runtime.getRuntime().getClass().getResourceAsStream("/menu.dat");
        menuSprite.readAnimations(stream);
        // 创建标题精灵动画
        titleSprite = new Sprite();
        titleSprite.image = titleImage;
        stream = Runtime.getRuntime().getClass().getResourceAsStream("/title.dat");
        titleSprite.readAnimations(stream);
        // Title and monkey start on non-looping animation 0; updateState waits for each to finish,
        // then switches it to looping animation 1.
        titleSprite.setAnimation((byte) 0);
        titleSprite.setLooping(false);
        
        // 创建猴子精灵动画
        monkeySprite = new Sprite();
        monkeySprite.image = monkeyImage;
        stream = Runtime.getRuntime().getClass().getResourceAsStream("/monkey.dat");
        monkeySprite.readAnimations(stream);
        monkeySprite.setAnimation((byte) 0);
        monkeySprite.setLooping(false);
    }

    /**
     * 卸载标题界面相关资源
     * 释放所有标题相关图片和动画资源
     */
    private void unloadTitle() {
        menuSprite = null;
        titleSprite = null;
        monkeySprite = null;
        titleBackground = null;
        titleImage = null;
        monkeyImage = null;
        menuImage = null;
        // Closes any player still open when the title is left, including on the way out through
        // shutdown.
        stopMusic();  // 停止标题音乐
        System.gc();
    }

    /**
     * 加载游戏相关资源
     * 包含玩家、怪物、背景、界面图标等
     */
    private void loadGame() {
        // One life per attempt: a death leads to the retry-or-title prompt.
        lives = 1;
        // Builds the tile layers, collision map and background music. On success the wipe-in
        // sub-mode 1 starts with a fresh timer.
        if (loadStage(levelIndex)) {
            stateTimer = 0;
            mode = 1;
        } else {
            setState(STATE_ENDGAME);
        }
        segmentIndex = 0;
        createHero();
        // loadField must run before loadMonsters. It sets segmentCount, which sizes the monsters
        // array, and segmentStarts, which updateScene reads.
        loadField(levelIndex);
        loadMonsters(levelIndex);

        try {
    
            // Loaded only when absent. unloadGame nulls them, so each level load that follows an
            // unload reads them again.
            if (hpSlotImage == null) {
                hpSlotImage = Image.createImage("/hp_slot.png");
            }
    
            if (hpImage == null) {
                hpImage = Image.createImage("/hp.png");
            }
    
            if (pauseImage == null) {
                pauseImage = Image.createImage("/pause.png");
            }
        } catch (Exception ioerror) {
            ioerror.printStackTrace();
        }
        // Created after the images so the sprite receives the loaded pause image; both the pause
        // prompt and the out-of-lives prompt draw from it.
        if (pauseSprite == null) {
            pauseSprite = new Sprite();
            pauseSprite.image = pauseImage;
            InputStream stream = Runtime.getRuntime().getClass().getResourceAsStream("/pause.dat");
            pauseSprite.readAnimations(stream);
            pauseSprite.setAnimation((byte) 0);
        }
        // Unclamped camera update, so the view jumps straight to the hero's start instead of
        // scrolling there; it also sets the hero's screen position before the first paint.
        updateScene(false);
    }

    /**
     * 卸载游戏相关资源
     * 释放所有游戏相关图片和数据
     */
    private void unloadGame() {
        // Frees everything loadGame built except the hero, which createHero reuses for the next
        // level; resetToTitle releases the hero separately.
        stopMusic();  // 停止游戏音乐
        unloadField();  // 卸载地图
		
        unloadMonsterImages();
        hpSlotImage = null;
        hpImage = null;
        pauseSprite = null;
        pauseImage = null;
        // Layer 0 is already null after loadStage; the other two are released here.
        for (int i = 0; i < 3; i++) {
            layers[i] = null;
        }
        System.gc();
    }

    /**
     * Builds the hero with a body sprite and a weapon overlay sprite on first use only. Every call
     * then resets the hero and places it at (56, 159); this serves both for a level start and for
     * a respawn after death.
     */
    private void createHero() {
        if (hero == null) {
            hero = new Player2(this);
            Sprite sprite = new Sprite();
            sprite.loadImage("/wukong.png");
            InputStream stream = Runtime.getRuntime().getClass().getResourceAsStream("/wukong.dat");
            sprite.readAnimations(stream);
            hero.sprite = sprite;
            sprite = new Sprite();
            sprite.loadImage("/weapon.png");
            stream = Runtime.getRuntime().getClass().getResourceAsStream("/weapon.dat");
            sprite.readAnimations(stream);
            hero.overlay = sprite;
        }
        hero.reset();
        hero.setPosition(56, 159);
    }

    private void releaseHero() {
        hero = null;
    }

    /**
     * Reads the level's enemy file, named from the chapter and stage digits: level 5 gives
     * /monster_12.dat. For each segment in turn, the file holds a count byte followed by that many
     * enemy records.
     */
    private void loadMonsters(byte i) {
        InputStream stream = Runtime.getRuntime().getClass().getResourceAsStream("/monster_" + (i / 3) + (i % 3) + ".dat");
        monsters = null;
        // Sized by segmentCount, so loadField must already have run for this level.
        monsters = new Vector[segmentCount];
        try {
            for (int s = 0; s < segmentCount; s++) {
                // The count byte becomes the Vector's initial capacity, and the inner loop reads
                // capacity() records; adding that many elements never grows it. A read of -1 at
                // end of stream makes the Vector constructor throw, and the catch abandons the
                // rest of the file.
                monsters[s] = new Vector(stream.read());
                for (int m = 0; m < monsters[s].capacity(); m++) {
                    loadMonster(stream, s);
                }
            }
            stream.close();
        } catch (Exception ioerror) {
            ioerror.printStackTrace();
        }
    }

    /**
     * Loads each image an enemy code needs, and only once. Codes that share art share the checks:
     * 0–2 need the bull and its weapon, while 10 needs that weapon alone. A failed load is printed
     * and leaves the field null.
     */
    private void loadMonsterImages(byte type) {
        try {
            switch (type) {
                case 0:
                case 1:
                case 2:
                    if (bullImage == null) {
                        bullImage = Image.createImage("/bull.png");
                    }
                    if (bullWeaponImage == null) {
                        bullWeaponImage = Image.createImage("/bull_weapon.png");
                    }
                    break;
                case 3:
                    if (batImage == null) {
                        batImage = Image.createImage("/bat.png");
                    }
                    break;

                case 4:
                    if (statuaryImage == null) {
						statuaryImage = Image.createImage("/statuary.png");
                    }
                    break;
                case 5:
                    if (birdImage == null) {
                        birdImage = Image.createImage("/bird.png");
                    }
                    break;
                case 6:
                case 7:
                case 8:
                    if (boneImage == null) {
                        boneImage = Image.createImage("/bone.png");
                    }
                    if (boneWeaponImage == null) {
                        boneWeaponImage = Image.createImage("/bone_weapon.png");
                    }
                    break;
                case 9:
                    if (bearImage == null) {
                        bearImage = Image.createImage("/bear.png");
                    }
                    break;
                case 10:
                    if (bullWeaponImage == null) {
                        bullWeaponImage = Image.createImage("/bull_weapon.png");
                    }
                    break;
                case 11:
                    if (boneWeaponImage == null) {
                        boneWeaponImage = Image.createImage("/bone_weapon.png");
                    }
                    break;
                case 12:
                case 13:
                case 14:
                    if (fireballImage == null) {
                        fireballImage = Image.createImage("/fireball.png");
                    }
                    break;
                case 20:
                    if (boss1Image == null) {
                        boss1Image = Image.createImage("/boss1.png");
                    }
                    if (boss1WeaponImage == null) {
                        boss1WeaponImage = Image.createImage("/boss1_weapon.png");
                    }
                    // bossHeadImage is shared by the three bosses, so whichever boss loads first
                    // in a level sets it; unloadMonsterImages clears it between levels.
                    if (bossHeadImage == null) {
                        bossHeadImage = Image.createImage("/head1.png");
                    }
                    break;
                case 21:
                    if (boss2Image == null) {
                        boss2Image = Image.createImage("/boss2.png");
                    }
                    if (bossHeadImage == null) {
                        bossHeadImage = Image.createImage("/head2.png");
                    }
                    break;
                case 22:
                    if (boss3Image == null) {
                        boss3Image = Image.createImage("/boss3.png");
                    }
                    if (bossHeadImage == null) {
                        bossHeadImage = Image.createImage("/head3.png");
                    }
                    break;
                case 23:
                    if (itemImage == null) {
                        itemImage = Image.createImage("/item_1.png");
                    }
                    break;
            }

        } catch (Exception ioerror) {
            ioerror.printStackTrace();
        }
    }

    /**
     * Also clears monsters, which paint and updatePlay test against null.
     */
    private void unloadMonsterImages() {
        monsters = null;
        bullImage = null;
        bullWeaponImage = null;
        batImage = null;
        statuaryImage = null;
        birdImage = null;
        boneImage = null;
        boneWeaponImage = null;
        bearImage = null;
        fireballImage = null;
        boss1Image = null;
        boss1WeaponImage = null;
        boss2Image = null;
        boss3Image = null;
        bossHeadImage = null;
        itemImage = null;
    }

    /**
     * Reads one enemy record: an enemy code, a behaviour code, then that behaviour's parameters,
     * and appends the enemy to segment s. Java evaluates arguments left to right, so each
     * constructor's parameter order is the record's byte layout.
     */
    private void loadMonster(InputStream stream, int s) {
        Behavior moving = null;
        try {
            Enemy m = createEnemy((byte) stream.read());
            // Behaviour codes 0 and 2 take four ints; 1 takes two ints and a byte; 3 and 4 take
            // three ints. Any other code reads no parameters and leaves the behaviour null.
            int type = stream.read();

            switch (type) {
                case 0:
                    moving = new PatrolMover(m, GameUtil.readInt(stream), GameUtil.readInt(stream),
                            GameUtil.readInt(stream), GameUtil.readInt(stream));
                    break;
                case 1:
                    moving = new PeriodicAction(m, GameUtil.readInt(stream), GameUtil.readInt(stream),
                            (byte) stream.read());
                    break;
                case 2:
                    moving = new ShuttleMover(m, GameUtil.readInt(stream), GameUtil.readInt(stream),
                            GameUtil.readInt(stream), GameUtil.readInt(stream));
                    break;
                case 3:
                    moving = new RangeAttack(m, GameUtil.readInt(stream), GameUtil.readInt(stream),
                            GameUtil.readInt(stream));
                    break;
                case 4:
                    moving = new TrackingBehavior(m, GameUtil.readInt(stream), GameUtil.readInt(stream),
                            GameUtil.readInt(stream));
                    break;
            }

            // A null enemy from an unknown code fails here at the latest; the catch prints it, and
            // nothing is added for this record.
            m.behavior = moving;
            monsters[s].addElement(m);
        } catch (Exception ioerror) {
            ioerror.printStackTrace();
        }
    }

    /**
     * Maps an enemy code to a new enemy bound to this canvas. Codes 0–14 and 20–23 each map to one
     * class; any other code returns null.
     */
    public final Enemy createEnemy(byte index) {
        Enemy enemy = null;
        // Loading comes first, so the images are present by the time the constructor runs.
        loadMonsterImages(index);
        try {
            switch (index) {
                case 0:
                    enemy = new Bull1(this);
                    break;
                case 1:
                    enemy = new Bull2(this);
                    break;
                case 2:
                    enemy = new BullEnemy(this);
                    break;
                case 3:
                    enemy = new Bat(this);
                    break;
                case 4:
                    enemy = new StatueEnemy(this);
                    break;
                case 5:
                    enemy = new BirdEnemy(this);
                    break;
                case 6:
                    enemy = new Bone1(this);
                    break;
                case 7:
                    enemy = new Bone2(this);
                    break;
                case 8:
                    enemy = new Skeleton(this);
                    break;
                case 9:
                    enemy = new BearEnemy(this);
                    break;
                case 10:
                    enemy = new Axe(this);
                    break;
                case 11:
                    enemy = new Arrow(this);
                    break;
                case 12:
                    enemy = new Fireball1(this);
                    break;
                case 13:
                    enemy = new Fireball2(this);
                    break;
                case 14:
                    enemy = new Fireball3(this);
                    break;
                case 20:
                    enemy = new Boss1(this);
                    break;
                case 21:
                    enemy = new BossEnemy(this);
                    break;
                case 22:
                    enemy = new Boss3(this);
                    break;
                case 23:
                    enemy = new Item(this);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enemy;
    }

    /**
     * Reads the level's field file (level 5 gives /field_12.dat). It holds a byte with the segment
     * count minus one, then one int start x per segment after the first, then for each segment a
     * count byte and that many obstacle records.
     */
    private void loadField(byte i) {
        segmentStarts = null;
        obstacles = null;
        segmentIndex = 0;
        InputStream stream = Runtime.getRuntime().getClass().getResourceAsStream("/field_" + (i / 3) + (i % 3) + ".dat");
        try {
            // A stored 0 gives one segment starting at 0, so no start positions follow.
            segmentCount = (byte) (stream.read() + 1);
            segmentStarts = new int[segmentCount];
            obstacles = new Vector[segmentCount];
            segmentStarts[0] = 0;
            for (int s = 1; s < segmentCount; s++) {
                segmentStarts[s] = GameUtil.readInt(stream);
            }
            for (int o = 0; o < segmentCount; o++) {
                // Same count-as-capacity scheme as loadMonsters.
                obstacles[o] = new Vector(stream.read());
                for (int m = 0; m < obstacles[o].capacity(); m++) {
                    loadObstacle(stream, o);
                }
            }
            stream.close();
        } catch (Exception ioerror) {
            ioerror.printStackTrace();
        }
    }

    /**
     * Obstacle types 1 and 2 each need one cloud image and other types need none; the null checks
     * keep one shared image per type until unloadField.
     */
    private void loadClouds(byte type) {
        try {

            switch (type) {
                case 1:
                    if (downCloudImage == null) {
                        downCloudImage = Image.createImage("/fuyun.png");
                    }
                    break;
                case 2:
                    if (upCloudImage == null) {
                        upCloudImage = Image.createImage("/tiyun.png");
                    }
                    break;
            }

        } catch (Exception ioerror) {
            ioerror.printStackTrace();
        }
    }

    private void unloadField() {
        obstacles = null;
        downCloudImage = null;
        upCloudImage = null;
    }

    /**
     * Reads one obstacle record: a type byte, then two bytes for type 1 or four for types 2 and 3,
     * and appends the result to segment i. Each read is cast to byte, so stored values 128–255
     * arrive as -128 to -1.
     */
    private void loadObstacle(InputStream stream, int i) {
        Obstacle block = null;
        try {
            // 读取障碍物类型
            byte type = (byte) stream.read();
            // Loaded first so the cloud image exists when the obstacle is built.
            loadClouds(type);
            // 根据类型创建不同的障碍物对象
            switch (type) {
                case 1:
                    block = new CloudObstacle(this, (byte) stream.read(), (byte) stream.read());
                    break;
                case 2:
                    block = new ScrollController(this, (byte) stream.read(), (byte) stream.read(), (byte) stream.read(), (byte) stream.read());
                    break;
                case 3:
                    block = new DamageZone(this, (byte) stream.read(), (byte) stream.read(), (byte) stream.read(), (byte) stream.read());
                    break;
            }
            obstacles[i].addElement(block);
        } catch (Exception ioerror) {
            ioerror.printStackTrace();
        }
    }

    /**
     * 启动游戏线程
     * 游戏的主循环在这个线程中运行
     */
    public final void startThread() {
        // Starts run on a new thread; nothing updates or paints until this is called.
        thread = new Thread(this);
        thread.start();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    
    /**
     * Every state change restarts at sub-mode 0 with the cursor at the top. In STATE_GAME,
     * sub-mode 0 is what triggers loadGame on the next tick.
     */
    private void setState(byte value) {
        state = value;
        mode = 0;
        cursor = 0;
    }

    /**
     * Creates a MIDI player from a resource but does not start it. On failure, any previous player
     * is closed and music is left null.
     */
    private void playMusic(String name) {
        try {
            music = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
        } catch (Exception pmperror) {
            stopMusic();
            pmperror.printStackTrace();
        }
    }

    /**
     * Loop count -1 repeats until stopped and 1 plays once; nothing happens when no player exists.
     */
    private void setLooping(boolean yes) {
        if (music != null) {
            if (yes) {
                music.setLoopCount(-1);
            } else {
                music.setLoopCount(1);
            }
        }
    }

    /**
     * Does nothing when there is no player or when progress[1] is 1, the mute option. Otherwise it
     * realizes and starts the player, and any failure closes it.
     */
    private void startMusic() {
        if (music == null || progress[1] == 1) {
            return;
        }
        try {
            music.realize();
            music.start();
        } catch (Exception pmperror) {
            stopMusic();
            pmperror.printStackTrace();
        }
    }

    /**
     * After this, start and pause calls do nothing until playMusic runs again.
     */
    private void stopMusic() {
        if (music != null) {
            music.close();
            music = null;
        }
    }

    private void pauseMusic() {
        if (music != null && progress[1] != 1) {
            try {
                music.stop();
                // Rewinds after stopping, so resuming from pause starts the track from the
                // beginning.
                music.setMediaTime(0L);
            } catch (Exception ioerror) {
                ioerror.printStackTrace();
            }
        }
    }

    /**
     * Used by the pause prompt, the out-of-lives prompt, STATE_LEAVE and the end of the last
     * level. loadTitle builds fresh title sprites, so the intro animations replay before the menu
     * appears.
     */
    private void resetToTitle() {
        unloadGame();
        releaseHero();
        loadTitle();
        setState(STATE_TITLE);
    }

    /**
     * Each tick updates inside synchronized(this), then paints through serviceRepaints, which
     * returns only after paint has run, so paint never overlaps an update. Leaving through quit
     * ends in shutdown; an interrupt ends the loop with only a printed trace.
     */
    public final void run() {
        try {
            while (!quit) {
                // While hidden, neither update nor paint runs. The loop waits a frame at a time
                // until showNotify sets visible again; a bare spin never reads it again.
                if (!visible) {
                    Thread.sleep(frameDelay);
                    continue;
                }
                long start = now();
                frameCount++;
                // hideNotify runs on the event thread and changes mode too: it waits for the frame.
                synchronized (this) {
                    updateKeys();
                    updateState();
                }
                //会调用paint函数
                repaint(offsetX, offsetY, viewWidth, viewHeight);
                serviceRepaints();
                
                // A tick that took 30 ms at the default 100 ms delay waits 70 ms; a tick that
                // overran only yields and goes straight on.
                long spent = now() - start;
                if (spent < frameDelay) {
                    synchronized(this){
                       // Unlike sleep, wait releases this object's monitor, so hideNotify can run
                       // during the idle part of the frame.
                       wait(frameDelay - spent);
                    }
                } else {
                    Thread.yield();
                }
            }
            shutdown();
        } catch (InterruptedException itrerror) {
            itrerror.printStackTrace();
        }

    }

    /**
     * Builds the three tile layers for level i, queues looping background music, loads the
     * playfield collision map and renders layer 0 once into mapImage, then returns true.
     */
    private boolean loadStage(byte i) {
        short[] dimension = new short[4];
        for (int l = 0; l < 3; l++) {
            layers[l] = null;
            layers[l] = new TileMap(this);
        }
        // The player is created here but only started when the wipe-in ends in updatePlay.
        stopMusic();
        playMusic("/bg.mid");
        setLooping(true);


        // With the middle layer switched off (progress[2] == 0), layer 1 stays an empty TileMap
        // and none of its files are read.
        for (int a = 0; a < 3; a++) {
            if (progress[2] == 0 && a == 1) {
                continue;
            }

            // Names come from chapter i / 3 and stage i % 3. For level 5 the images are
            // /bg_10.png, /bg_11.png and /bg_12.png. Layers 0 and 1 read /map_100.map and
            // /map_101.map, which are shared across the chapter, while layer 2 reads the stage's
            // own /map_122.map.
            layers[a].loadImage("/bg_" + (i / 3) + a + ".png");
            InputStream stream = null;
            if (a < 2) {
                stream = Runtime.getRuntime().getClass().getResourceAsStream("/map_" + (i / 3) + "0" + a + ".map");
            } else {
                stream = Runtime.getRuntime().getClass().getResourceAsStream("/map_" + (i / 3) + (i % 3) + a + ".map");
            }
            // Each map begins with four shorts, passed in order to setMapSize, followed by the
            // tile data.
            for (int d = 0; d < 4; d++) {
                dimension[d] = GameUtil.readShort(stream);
            }
            layers[a].setMapSize(dimension[0], dimension[1], dimension[2], dimension[3]);
            layers[a].readTiles(stream);
        }
        for (int a = 0; a < 3; a++) {
            if (progress[2] == 0 && a == 1) {
                continue;
            }
            layers[a].setCameraX(0);
            layers[a].setCameraY(0);
            layers[a].setViewSize(viewWidth, viewHeight);
        }

        // Stage collision data, e.g. /map_12.dat for level 5, goes to layer 2, whose camera the
        // hero's screen position is measured against.
        InputStream stream = Runtime.getRuntime().getClass().getResourceAsStream("/map_" + (i / 3) + (i % 3) + ".dat");
        layers[2].loadCollisionMap(stream);
        // Levels 0 and 1 turn on tile animation for the middle layer.
        if (i < 2) {
            layers[1].animateTiles = true;
        }



        // Layer 0 is drawn once at camera (0, 0) and then released, so the farthest background
        // never scrolls and costs one image blit per frame.
        mapImage = null;
        mapImage = Image.createImage(viewWidth, viewHeight);
        Graphics g = mapImage.getGraphics();
        layers[0].draw(g, 0, 0, viewWidth, viewHeight);
        layers[0] = null;

        return true;
    }

    /**
     * The next tick, now in STATE_GAME sub-mode 0, calls loadGame; until then paint shows the
     * black level-label screen.
     */
    private void enterStage() {
        unloadTitle();
        setState(STATE_GAME);
    }

    /**
     * One tick of the state machine. stateTimer gains one at the end for every state, on top of
     * any increments inside the cases.
     */
    private void updateState() {
        switch (state) {
            case STATE_SPLASH:
                // With the extra increment at the end, the timer rises by two per tick here. The
                // title therefore loads after about 20 ticks, and paint switches splash image
                // after about 10.
                if (stateTimer < 40) {
                    stateTimer++;
                } else {
                    stateTimer = 0;
                    unloadSplash();
                    // Saved progress is read before the title, so the chapter list and options
                    // show the stored values.
                    SaveStore.loadInts(progress);
                    loadTitle();
                    setState(STATE_TITLE);
                }
                break;
            case STATE_TITLE:
                // The monkey's one-shot intro gates the menu: when it finishes, it switches to
                // looping animation 1 and the menu appears.
                if (monkeySprite.isFrameFinished()) {
                    monkeySprite.setAnimation((byte) 1);
                    monkeySprite.setLooping(true);
                    cursor = 0;
                    stateTimer = 0;
                    setState(STATE_PREGAME);
                }
                if (titleSprite.isFrameFinished()) {
                    titleSprite.setAnimation((byte) 1);
                    titleSprite.setLooping(true);
                }
                break;
            case STATE_PREGAME:
                // Menu sub-modes: 0 main list, 1 new game or chapter select, 2 options, 3 help
                // text, 4 info lines, 5 save and quit, 6 chapter list.
                switch (mode) {
                    case 0:
                        // 菜单选择
                        if ((keysPressed & KEY_PRESSED_UP) != 0 || (keysPressed & KEY_PRESSED_2) != 0) {
                            if (cursor > 0) {
                                cursor--;
                            } else {
                                cursor = 4;//主菜单总共有5个选项
                            }
                        } else if ((keysPressed & KEY_PRESSED_DOWN) != 0 || (keysPressed & KEY_PRESSED_8) != 0) {
                            if (cursor < 4) {
                                cursor++;
                            } else {
                                cursor = 0;
                            }
                        } else if ((keysPressed & KEY_PRESSED_LSOFT) != 0 || (keysPressed & KEY_PRESSED_FIRE) != 0) {
                            // Cursor 0–4 maps to sub-modes 1–5, so choosing the last entry saves
                            // and quits on the next tick.
                            mode = (byte) (cursor + 1);
                            cursor = 0;
                        }
                        break;
                    case 1:
                        // 新游戏/选关
                        if ((keysPressed & KEY_PRESSED_RSOFT) != 0) {
                            mode = 0;
                            cursor = 0;
                        } else if ((keysPressed & KEY_PRESSED_LSOFT) != 0 || (keysPressed & KEY_PRESSED_FIRE) != 0) {
                            // Cursor 0 starts level 0 at once; cursor 1 opens the chapter list in
                            // sub-mode 6.
                            if (cursor != 1) {
                                if (cursor == 0) {
                                    levelIndex = 0;
                                } else {
                                    levelIndex = (byte) (progress[0]);
                                }
                                enterStage();
                            } else {
                                levelIndex = 0;
                                mode = 6;
                            }
                            cursor = 0;
                        }
                        if ((keysPressed & KEY_PRESSED_UP) != 0 || (keysPressed & KEY_PRESSED_2) != 0) {
                            if (cursor > 0) {
                                cursor--;
                            } else {
                                cursor = 1;//新游戏，选关
                            }
                        } else if ((keysPressed & KEY_PRESSED_DOWN) != 0 || (keysPressed & KEY_PRESSED_8) != 0) {
                            if (cursor < 1) {
                                cursor++;
                            } else {
                                cursor = 0;
                            }
                        }
                        break;
                    case 2:
                        // 选项设置
                        if ((keysPressed & KEY_PRESSED_LSOFT) != 0 || (keysPressed & KEY_PRESSED_RSOFT) != 0 || (keysPressed & KEY_PRESSED_FIRE) != 0) {
                            mode = 0;
                            cursor = 0;
                        }
                        if ((keysPressed & KEY_PRESSED_UP) != 0 || (keysPressed & KEY_PRESSED_2) != 0) {
                            if (cursor > 0) {
                                cursor--;
                            } else {
                                cursor = 1;//两个选项
                            }
                        } else if ((keysPressed & KEY_PRESSED_DOWN) != 0 || (keysPressed & KEY_PRESSED_8) != 0) {
                            if (cursor < 1) {
                                cursor++;
                            } else {
                                cursor = 0;
                            }
                        }
                        if ((keysPressed & KEY_PRESSED_RIGHT) != 0 || (keysPressed & KEY_PRESSED_6) != 0) {
                            // Cursor 0 edits progress[1] (mute) and cursor 1 edits progress[2]
                            // (middle layer): right sets 1 and left sets 0. The middle-layer value
                            // takes effect at the next loadStage.
                            progress[1 + cursor] = 1;
                        } else if ((keysPressed & KEY_PRESSED_LEFT) != 0 || (keysPressed & KEY_PRESSED_4) != 0) {
                            if (progress[1 + cursor] != 0) {
                                progress[1 + cursor] = 0;
                            }
                        }
                        break;
                    case 3:
                        if ((keysPressed & KEY_PRESSED_LSOFT) != 0 || (keysPressed & KEY_PRESSED_RSOFT) != 0 || (keysPressed & KEY_PRESSED_FIRE) != 0) {
                            mode = 0;
                            cursor = 0;
                        }
                        break;
                    case 4:
                        if ((keysPressed & KEY_PRESSED_LSOFT) != 0 || (keysPressed & KEY_PRESSED_RSOFT) != 0 || (keysPressed & KEY_PRESSED_FIRE) != 0) {
                            mode = 0;
                            cursor = 0;
                        }
                        break;
                    case 5:
                        // 保存进度并退出
                        SaveStore.saveInts(progress);
                        // The loop sees quit after this tick's paint and wait, then runs shutdown.
                        quit = true;
                        break;
                    case 6:
                        // 关卡选择
                        if ((keysPressed & KEY_PRESSED_RSOFT) != 0) {
                            mode = 1;
                            cursor = 0;
                        } else if ((keysPressed & KEY_PRESSED_LSOFT) != 0 || (keysPressed & KEY_PRESSED_FIRE) != 0) {
                            // Each chapter's first level is chapter × 3, so cursor 2 starts level
                            // 6.
                            levelIndex = (byte) (cursor * 3);
                            enterStage();
                            cursor = 0;
                        }
                        if ((keysPressed & KEY_PRESSED_UP) != 0 || (keysPressed & KEY_PRESSED_2) != 0) {
                            if (cursor > 0) {
                                cursor--;
                            } else {
                                // The list wraps between 0 and progress[0], the highest unlocked
                                // chapter.
                                cursor = (byte) (progress[0]);
                            }
                        } else if ((keysPressed & KEY_PRESSED_DOWN) != 0 || (keysPressed & KEY_PRESSED_8) != 0) {
                            if (cursor < progress[0]) {
                                cursor++;
                            } else {
                                cursor = 0;
                            }
                        }
                        break;

                }
                break;

            case STATE_GAME:
                updatePlay();
                break;
            case STATE_LEAVE:
                resetToTitle();
                break;
        }
        stateTimer++;
    }

    /**
     * Play sub-modes: 0 load the level, 1 wipe in, 2 play, 3 wipe out and advance, 4 pause prompt,
     * 5 out-of-lives prompt.
     */
    private void updatePlay() {
        switch (mode) {
            case 0:
                // Returns so that sub-mode 1 begins on the next tick with the freshly loaded
                // level.
                loadGame();
                return;
            case 1:
                stateTimer++;
                // With both increments, the timer is even at this test. It passes at 60 (60 × 3 =
                // 180 ≥ 176), after about 30 ticks; paint uses the same stateTimer * 3 to uncover
                // the view from the left.
                if (stateTimer * 3 >= screenWidth) {
                    startMusic();
                    mode = 2;
                }
                return;
            case 2:
                if ((keysPressed & KEY_PRESSED_RSOFT) != 0) {//按下暂停
                    pauseMusic();
                    cursor = 0;
                    // Records sub-mode 2, so resuming from the prompt returns to play.
                    savedMode = mode;
                    mode = 4;
                    return;
                }
                if (levelIndex % 3 == 2) {//每章第三关为Boss关
                    // On boss levels the boss is element 0 of the current segment's list, which is
                    // why the removal loop below keeps index 0 even when dead.
                    Enemy boss = (Enemy) monsters[segmentIndex].elementAt(0);
                    if (boss.isDead()) {
                        stateTimer = 0;
                        pauseMusic();
                        mode = 3;
                    }
                }
                // A respawn at (56, 159) with a snapped camera happens only while lives stays
                // above zero after the decrement; otherwise play stops at the prompt.
                if (hero.isDead()) {
                    lives--;
                    if (lives <= 0) {
                        pauseMusic();
                        cursor = 0;
                        mode = 5;
                        return;
                    } else {
                        createHero();
                        updateScene(false);
                    }
                } else {
                    // The hero moves first and the clamped camera follows, so the enemies updated
                    // below see this tick's camera and hero screen position.
                    hero.update();
                    updateScene(true);
                }
                if (monsters != null) {
                    // Only the current segment's enemies update. Dead ones past index 0 are
                    // removed in place, and k-- revisits the slot that the next element moved
                    // into.
                    for (int k = 0; k < monsters[segmentIndex].size(); k++) {
                        Enemy mon = (Enemy) monsters[segmentIndex].elementAt(k);
                        if (!mon.isDead()) {
                            mon.update();
                        } else {
                            if (k != 0) {
                                monsters[segmentIndex].removeElementAt(k);
                                k--;
                            }
                        }
                    }
                }
                break;
            case 3:
                stateTimer++;
                if (stateTimer * 3 >= screenWidth) {
                    // Wipe finished. Levels 0–8 form three chapters of three. Passing level 8
                    // clamps and returns to the title; otherwise the game data is unloaded, and
                    // sub-mode 0 loads the next level on the next tick.
                    levelIndex++;
                    if (levelIndex > 8) {
                        levelIndex = 8;
                        resetToTitle();
                    } else {
                        unloadGame();
                        mode = 0;
                    }
                    // Unlocks the chapter of the level just reached: finishing level 2 gives
                    // levelIndex 3 and progress[0] 1. Unlocks stay in memory until saved from the
                    // main menu.
                    if (levelIndex / 3 > progress[0]) {
                        progress[0] = levelIndex / 3;
                    }
                }
                break;
            case 4:
                // Pause prompt: cursor 0 resumes and cursor 1 returns to the title. Left and right
                // move the cursor, and the right soft key resumes play directly.
                if ((keysPressed & KEY_PRESSED_LSOFT) != 0 || (keysPressed & KEY_PRESSED_FIRE) != 0) {
                    if (cursor == 0) {
                        startMusic();
                        mode = savedMode;
                    } else {
                        resetToTitle();
                    }
                } else if ((keysPressed & KEY_PRESSED_RSOFT) != 0) {
                    startMusic();
                    mode = 2;
                } else if ((keysPressed & KEY_PRESSED_LEFT) != 0) {
                    cursor = 0;
                } else if ((keysPressed & KEY_PRESSED_RIGHT) != 0) {
                    cursor = 1;
                }
                break;
            case 5:
                // Out-of-lives prompt: cursor 0 unloads and reloads the same level through
                // sub-mode 0; cursor 1 returns to the title.
                if ((keysPressed & KEY_PRESSED_LSOFT) != 0 || (keysPressed & KEY_PRESSED_FIRE) != 0) {
                    if (cursor == 0) {
                        unloadGame();
                        mode = 0;
                    } else {
                        resetToTitle();
                    }
                } else if ((keysPressed & KEY_PRESSED_RSOFT) != 0) {
                    startMusic();
                    mode = 2;
                } else if ((keysPressed & KEY_PRESSED_LEFT) != 0) {
                    cursor = 0;
                } else if ((keysPressed & KEY_PRESSED_RIGHT) != 0) {
                    cursor = 1;
                }
                break;
        }
    }

    /**
     * Scrolls the playfield horizontally so the hero's screen x approaches leftMargin, and the
     * middle layer by a third of that step for parallax. With lock, the step is clamped to
     * MAX_CAMERA_SPEED pixels; without it the camera snaps.
     */
    private void updateCameraX(boolean lock) {
        if (hero.phase == PLAYER_STANDING) {
            if (hero.facing == 8) {
                leftMargin = viewWidth - 56;
            } else {
                leftMargin = 56;
            }
        }
        // A hero 44 px right of the margin (posX 200, cameraX 100, leftMargin 56) gives 44 << 16;
        // with lock this is cut to 16 << 16.
        scrollDeltaX = ((hero.posX - layers[2].cameraX) - leftMargin) << FP_SHIFT;
        if (lock) {
            if (scrollDeltaX > MAX_CAMERA_SPEED << FP_SHIFT) {
                scrollDeltaX = MAX_CAMERA_SPEED << FP_SHIFT;
            }
            // Unary minus binds before <<, so this is (-16) << 16, the same value as -(16 << 16).
            if (scrollDeltaX < -MAX_CAMERA_SPEED << FP_SHIFT) {
                scrollDeltaX = -MAX_CAMERA_SPEED << FP_SHIFT;
            }
        }
        layers[2].scrollX(scrollDeltaX);
        // Dividing the fixed-point step keeps a fraction: a 16 px step becomes about 5.33 px on
        // the middle layer.
        layers[1].scrollX(scrollDeltaX / 3);
    }

    /**
     * Scrolls only layer 2 vertically, aiming for a hero screen y of 159. When hero.phase is 1 and
     * the hero is above view row 160, the camera holds still. Example: posY 180 with cameraY 0
     * gives 21 px, clamped to 16 with lock.
     */
    private void updateCameraY(boolean lock) {
        if (hero.phase == 1 && (hero.posY - layers[2].cameraY) < 160) {
            scrollDeltaY = 0;
        } else {
            scrollDeltaY = ((hero.posY - layers[2].cameraY) - 160 + 1) << FP_SHIFT;
            if (lock) {
                if (scrollDeltaY > MAX_CAMERA_SPEED << FP_SHIFT) {
                    scrollDeltaY = MAX_CAMERA_SPEED << FP_SHIFT;
                }
                if (scrollDeltaY < -MAX_CAMERA_SPEED << FP_SHIFT) {
                    scrollDeltaY = -MAX_CAMERA_SPEED << FP_SHIFT;
                }
            }
        }
        layers[2].scrollY(scrollDeltaY);
    }

    /**
     * Moves the camera, recomputes the hero's screen position from the new camera, then checks for
     * a segment advance and the level end. lock is false for level start and respawn, so the
     * camera snaps there.
     */
    private void updateScene(boolean lock) {
        updateCameraX(lock);
        updateCameraY(lock);
        hero.screenX = hero.posX - layers[2].cameraX;
        hero.screenY = hero.posY - layers[2].cameraY;
        if (segmentIndex < segmentCount - 1) {
            if (layers[2].cameraX >= segmentStarts[segmentIndex + 1]) {
                segmentIndex++;
                // Raising the scroll minimum to the new segment's start stops the camera scrolling
                // back; the middle layer gets a third of it to match its parallax.
                layers[2].setScrollMinX(segmentStarts[segmentIndex]);
                layers[1].setScrollMinX(segmentStarts[segmentIndex] / 3);
            }
        }
        // 胜利
        if (levelIndex % 3 != 2 && hero.posX > layers[2].pixelWidth - 48 && hero.phase == PLAYER_STANDING) {
            // Non-boss levels end when the standing hero is within 48 px of layer 2's right edge;
            // boss levels end instead when the boss dies in updatePlay.
            stateTimer = 0;
            pauseMusic();
            mode = 3;
        }
    }

    /**
     * Back to front: a white fill of the whole screen, the layer 0 snapshot, the middle layer when
     * enabled, then the playfield, all placed at the view offset.
     */
    private void drawBackground(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        GameUtil.drawImageTransformed(g, mapImage,offsetX,offsetY, 0, 0);
        if (progress[2] == 1) {
            layers[1].draw(g, offsetX, offsetY, viewWidth, viewHeight);
        }
        layers[2].draw(g, offsetX, offsetY, viewWidth, viewHeight);
    }

    /**
     * Draws only from the state the last update left, and is reached through serviceRepaints in
     * run. In STATE_GAME, the overlays for sub-modes 1, 3, 4 and 5 are drawn after the scene.
     */
    public final void paint(Graphics g) {
        g.setFont(font);

        switch (state) {
            case STATE_SPLASH:
                if (stateTimer < 20) {
                    GameUtil.drawImageTransformed(g, splashImages[0],offsetX,offsetY, 0, 0);
                } else {
                    GameUtil.drawImageTransformed(g, splashImages[1],offsetX,offsetY, 0, 0);
                }
                break;
            case STATE_TITLE:
                GameUtil.drawImageTransformed(g, titleBackground,offsetX,offsetY, 0, 0);
                monkeySprite.draw(g, 78 + offsetX, 103 + offsetY, (short)0);
                titleSprite.draw(g, screenWidth / 2, 40 + offsetY, (short)0);
                break;
            case STATE_PREGAME:
                GameUtil.drawImageTransformed(g, titleBackground,offsetX,offsetY, 0, 0);
                
                switch (mode) {

                    case 0:
                        monkeySprite.draw(g,78 + offsetX, 103 + offsetY, (short)0);
                        titleSprite.draw(g, screenWidth / 2, 40 + offsetY, (short)0);

                        // Each menu graphic is a separate menuSprite animation chosen before each
                        // draw: the main entry shown is animation cursor (0–4), and the new-game
                        // list below uses cursor + 5.
                        menuSprite.setAnimation(cursor);
                        menuSprite.draw(g, screenWidth / 2, 159 + offsetY, (short)0);

                        menuSprite.setAnimation((byte) (18));
                        menuSprite.draw(g, screenWidth / 2, 166 + offsetY, (short)0);

                        // 14 + stateTimer % 2 alternates between two animations every tick,
                        // producing a blink.
                        menuSprite.setAnimation((byte) (14 + (stateTimer % 2)));
                        menuSprite.draw(g, screenWidth / 2, 177 + offsetY, (short)0);
                        break;
                    case 1:
                        monkeySprite.draw(g,78 + offsetX, 103 + offsetY, (short)0);
                        titleSprite.draw(g, screenWidth / 2, 40 + offsetY, (short)0);

                        menuSprite.setAnimation((byte) (cursor + 5));
                        menuSprite.draw(g, screenWidth / 2, 159 + offsetY, (short)0);

                        menuSprite.setAnimation((byte) (19));
                        menuSprite.draw(g, screenWidth / 2, 166 + offsetY, (short)0);

                        menuSprite.setAnimation((byte) (14 + (stateTimer % 2)));
                        menuSprite.draw(g, screenWidth / 2, 177 + offsetY, (short)0);
                        break;
                    case 2:
                        // mode - 1 picks the page heading, so sub-modes 2, 3 and 4 use animations
                        // 1, 2 and 3.
                        menuSprite.setAnimation((byte) (mode - 1));
                        menuSprite.draw(g, screenWidth / 2, 15 + offsetY, (short)0);
                        for (int f = 0; f < 2; f++) {
                            menuSprite.setAnimation((byte) (8 + f * 3));
                            menuSprite.draw(g, 30 + offsetX, 70 + f * 50 + offsetY, (short)0);

                            // Value animations are 9 + f * 3 + setting: mute uses 9 or 10, and the
                            // middle layer uses 12 or 13.
                            menuSprite.setAnimation((byte) (9 + f * 3 + progress[1 + f]));
                            menuSprite.draw(g, screenWidth / 2, 84 + f * 50 + offsetY, (short)0);
                        }

                        menuSprite.setAnimation((byte) (16 + (stateTimer % 2)));
                        // The marker moves 50 px per option, matching the row spacing above.
                        menuSprite.draw(g, 16 + offsetX, 70 + (cursor) * 50 + offsetY, (short)0);

                        menuSprite.setAnimation((byte) (20));
                        menuSprite.draw(g, screenWidth / 2, offsetY, (short)0);
                        menuSprite.setAnimation((byte) (21));
                        menuSprite.draw(g, screenWidth / 2, viewHeight + offsetY, (short)0);

                        break;
                    case 3:
                        menuSprite.setAnimation((byte) (mode - 1));
                        menuSprite.draw(g, screenWidth / 2, 15 + offsetY, (short)0);
                        GameUtil.drawWrappedText(g, GameUtil.helpText, offsetX + 10, 40 + offsetY, 10, 0xffffff);

                        menuSprite.setAnimation((byte) (20));
                        menuSprite.draw(g, screenWidth / 2, offsetY, (short)0);
                        menuSprite.setAnimation((byte) (21));
                        menuSprite.draw(g, screenWidth / 2, viewHeight + offsetY, (short)0);

                        break;
                    case 4:
                        menuSprite.setAnimation((byte) (mode - 1));
                        menuSprite.draw(g, screenWidth / 2, 15 + offsetY, (short)0);
                        for (int f = 0; f < 5; f++) {
                            g.setColor(0xffffff);
                            g.drawString(GameUtil.infoLines[f], screenWidth / 2, 45 + f * 20 + offsetY, Graphics.HCENTER | Graphics.TOP);
                        }

                        menuSprite.setAnimation((byte) (20));
                        menuSprite.draw(g, screenWidth / 2, offsetY, (short)0);
                        menuSprite.setAnimation((byte) (21));
                        menuSprite.draw(g, screenWidth / 2, viewHeight + offsetY, (short)0);
                        break;
                    case 6:
                        // 关卡选择
                        menuSprite.setAnimation((byte) (6));
                        menuSprite.draw(g, screenWidth / 2, 15 + offsetY, (short)0);
                        // One label per unlocked chapter, 35 px apart, starting at animation 22;
                        // the marker below uses the same spacing.
                        for (int f = 0; f <= progress[0]; f++) {
                            menuSprite.setAnimation((byte) (f + 22));
                            menuSprite.draw(g, screenWidth / 2, 70 + (f * 35) + offsetY, (short)0);
                        }
                        menuSprite.setAnimation((byte) (16 + (stateTimer % 2)));
                        menuSprite.draw(g, 50 + offsetX, 70 + (cursor) * 35 + offsetY, (short)0);
                        menuSprite.setAnimation((byte) (20));
                        menuSprite.draw(g, screenWidth / 2, offsetY, (short)0);
                        menuSprite.setAnimation((byte) (21));
                        menuSprite.draw(g, screenWidth / 2, viewHeight + offsetY, (short)0);
                        break;
                    // Sub-mode 5 draws only the background; the next tick saves and sets quit.
                    default:
                        return;
                }
                break;
            case STATE_GAME:
                switch (mode) {
                    case 0:
                        // Shown while sub-mode 0 waits for loadGame: a black screen with the level
                        // as chapter-stage, so level 5 shows 2-3.
                        GameUtil.fillRect(g, 0, 0, screenWidth, screenHeight, 0x0);
                        g.setColor(0xff0000);
                        g.drawString(((levelIndex / 3) + 1) + "-" + ((levelIndex % 3) + 1), screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Sub-modes 1–5 all draw the full scene; the overlays after this switch
                        // cover it where needed.
                        drawBackground(g);
                        hero.draw(g);
                        if (monsters != null) {
                            for (int j = 0; j < monsters[segmentIndex].size(); j++) {
                                Enemy enemy = (Enemy) monsters[segmentIndex].elementAt(j);
                                if (!enemy.isDead()) {
                                    enemy.draw(g);
                                }
                            }
                        }
                        if (obstacles != null) {
                            for (int j = 0; j < obstacles[segmentIndex].size(); j++) {
                                Obstacle obstacle = (Obstacle) obstacles[segmentIndex].elementAt(j);
                                obstacle.render(g);
                            }
                        }
                        GameUtil.drawImageTransformed(g, hpSlotImage, offsetX, offsetY, 0, 0);
                        
                        // Ten 7×6 cells, 8 px apart, from x 41. Cells below hero.health use the
                        // left half of hpImage and the rest use the right half, so health 3 shows
                        // three filled cells.
                        for (int j = 0; j < 10; j++) {
                            if (j < hero.health) {
                                GameUtil.drawImageRegion(g, 41 + offsetX + j * 8, 5 + offsetY, hpImage, 0, 0, 7, 6, 0);
                            } else {
                                GameUtil.drawImageRegion(g, 41 + offsetX + j * 8, 5 + offsetY, hpImage, 7, 0, 7, 6, 0);
                            }
                        }
                        // Boss bar: width boss.health * 2, with its right edge fixed 32 px from
                        // the view's right edge; health 10 draws 20 px.
                        if (levelIndex % 3 == 2) {
                            Enemy boss = (Enemy) monsters[segmentIndex].elementAt(0);
                            GameUtil.drawImageTransformed(g, bossHeadImage, viewWidth + offsetX, viewHeight + offsetY, 40, 0);
                            GameUtil.fillRect(g, offsetX + viewWidth - 32 - boss.health * 2, offsetY + viewHeight - 7, boss.health * 2, 5, 0xff4040);
                        }
                        break;

                }
                // Wipe-in: black covers from x = stateTimer * 3 to the right edge, shrinking as
                // the timer grows, with the level label on top. Sub-mode 3 grows a black band from
                // the left instead.
                if (mode == 1) {
                    GameUtil.fillRect(g, (stateTimer * 3), 0, screenWidth - (stateTimer * 3), screenHeight, 0x0);
                    g.setColor(0xff0000);
                    g.drawString(((levelIndex / 3) + 1) + "-" + ((levelIndex % 3) + 1), screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                } else if (mode == 3) {
                    GameUtil.fillRect(g, 0, 0, stateTimer * 3, screenHeight, 0x0);
                } else if (mode == 4) {
                    // pauseSprite animations 0–1 show the pause prompt at each cursor position,
                    // and 2–3 the out-of-lives prompt.
                    pauseSprite.setAnimation(cursor);
                    pauseSprite.draw(g, screenWidth / 2, screenHeight / 2, (short)0);
                } else if (mode == 5) {
                    pauseSprite.setAnimation((byte) (cursor + 2));
                    pauseSprite.draw(g, screenWidth / 2, screenHeight / 2, (short)0);
                }
                break;
        }
    }

    /**
     * Edge detection once per tick: a bit reaches keysPressed only if it is down now and was not
     * down last tick. With UP held and FIRE newly down, (0x1000 ^ 0x11000) & 0x11000 = 0x10000. A
     * key pressed and released between two ticks is never seen.
     */
    private void updateKeys() {
        keysPressed = (lastKeys ^ keysDown) & keysDown;
        lastKeys = keysDown;
    }

    /**
     * Maps key codes to KEY_FLAG bits in keysDown; any code not listed is ignored.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == KEY_NUM0) {
            // keyReleased clears the same bits and the KEY_PRESSED constants test them. Note that
            // DOWN is 0x8000, not the next bit after UP.
            keysDown |= KEY_FLAG_0;
        } else if (keyCode == KEY_NUM1) {
            keysDown |= KEY_FLAG_1;
        } else if (keyCode == KEY_NUM2) {
            keysDown |= KEY_FLAG_2;
        } else if (keyCode == KEY_NUM3) {
            keysDown |= KEY_FLAG_3;
        } else if (keyCode == KEY_NUM4) {
            keysDown |= KEY_FLAG_4;
        } else if (keyCode == KEY_NUM5) {
            keysDown |= KEY_FLAG_5;
        } else if (keyCode == KEY_NUM6) {
            keysDown |= KEY_FLAG_6;
        } else if (keyCode == KEY_NUM7) {
            keysDown |= KEY_FLAG_7;
        } else if (keyCode == KEY_NUM8) {
            keysDown |= KEY_FLAG_8;
        } else if (keyCode == KEY_NUM9) {
            keysDown |= KEY_FLAG_9;
        } else if (keyCode == KEY_STAR) {
            keysDown |= KEY_FLAG_STAR;
        } else if (keyCode == KEY_POUND) {
            keysDown |= KEY_FLAG_POUND;
        } else if (keyCode == KEY_UP) {
            keysDown |= KEY_FLAG_UP;
        } else if (keyCode == KEY_DOWN) {
            keysDown |= KEY_FLAG_DOWN;
        } else if (keyCode == KEY_LEFT) {
            keysDown |= KEY_FLAG_LEFT;
        } else if (keyCode == KEY_RIGHT) {
            keysDown |= KEY_FLAG_RIGHT;
        } else if (keyCode == KEY_LEFT_SOFT) {
            keysDown |= KEY_FLAG_LSOFT;
        } else if (keyCode == KEY_RIGHT_SOFT) {
            keysDown |= KEY_FLAG_RSOFT;
        } else if (keyCode == KEY_FIRE) {
            keysDown |= KEY_FLAG_FIRE;
        }
    }

    /**
     * Mirror of keyPressed: clears the bit of the released key.
     */
    public final void keyReleased(int keyCode) {
        if (keyCode == KEY_NUM0) {
            keysDown &= ~KEY_FLAG_0;
        } else if (keyCode == KEY_NUM1) {
            keysDown &= ~KEY_FLAG_1;
        } else if (keyCode == KEY_NUM2) {
            keysDown &= ~KEY_FLAG_2;
        } else if (keyCode == KEY_NUM3) {
            keysDown &= ~KEY_FLAG_3;
        } else if (keyCode == KEY_NUM4) {
            keysDown &= ~KEY_FLAG_4;
        } else if (keyCode == KEY_NUM5) {
            keysDown &= ~KEY_FLAG_5;
        } else if (keyCode == KEY_NUM6) {
            keysDown &= ~KEY_FLAG_6;
        } else if (keyCode == KEY_NUM7) {
            keysDown &= ~KEY_FLAG_7;
        } else if (keyCode == KEY_NUM8) {
            keysDown &= ~KEY_FLAG_8;
        } else if (keyCode == KEY_NUM9) {
            keysDown &= ~KEY_FLAG_9;
        } else if (keyCode == KEY_STAR) {
            keysDown &= ~KEY_FLAG_STAR;
        } else if (keyCode == KEY_POUND) {
            keysDown &= ~KEY_FLAG_POUND;
        } else if (keyCode == KEY_UP) {
            keysDown &= ~KEY_FLAG_UP;
        } else if (keyCode == KEY_DOWN) {
            keysDown &= ~KEY_FLAG_DOWN;
        } else if (keyCode == KEY_LEFT) {
            keysDown &= ~KEY_FLAG_LEFT;
        } else if (keyCode == KEY_RIGHT) {
            keysDown &= ~KEY_FLAG_RIGHT;
        } else if (keyCode == KEY_LEFT_SOFT) {
            keysDown &= ~KEY_FLAG_LSOFT;
        } else if (keyCode == KEY_RIGHT_SOFT) {
            keysDown &= ~KEY_FLAG_RSOFT;
        } else if (keyCode == KEY_FIRE) {
            keysDown &= ~KEY_FLAG_FIRE;
        }
    }

    /**
     * Lets run resume updating and painting at its next check.
     */
    public final void showNotify() {
        visible = true;
    }

    /**
     * Synchronized with the update block in run, so it never changes mode in the middle of a tick.
     * It clears held keys so none stays down after returning, and turns active play into the pause
     * prompt.
     */
    public final synchronized void hideNotify() {
        keysDown = 0;
        if (state == STATE_GAME && mode == 2) {
            pauseMusic();
            cursor = 0;
            savedMode = mode;
            mode = 4;
        }
        visible = false;
    }

    /**
     * Runs on the game thread after the loop ends: releases the title resources and music, then
     * calls game.exit().
     */
    private void shutdown() {
        unloadTitle();
        game.exit();
    }

    /**
     * One bit per key for keysDown, lastKeys and keysPressed. All nineteen are distinct single
     * bits, so any combination fits in one int.
     */
    public static final int KEY_FLAG_0 = 0x1;
    public static final int KEY_FLAG_1 = 0x2;
    public static final int KEY_FLAG_2 = 0x4;
    public static final int KEY_FLAG_3 = 0x8;
    public static final int KEY_FLAG_4 = 0x10;
    public static final int KEY_FLAG_5 = 0x20;
    public static final int KEY_FLAG_6 = 0x40;
    public static final int KEY_FLAG_7 = 0x80;
    public static final int KEY_FLAG_8 = 0x100;
    public static final int KEY_FLAG_9 = 0x200;
    public static final int KEY_FLAG_STAR = 0x400;
    public static final int KEY_FLAG_POUND = 0x800;
    public static final int KEY_FLAG_UP = 0x1000;
    public static final int KEY_FLAG_DOWN = 0x8000;
    public static final int KEY_FLAG_LEFT = 0x2000;
    public static final int KEY_FLAG_RIGHT = 0x4000;
    public static final int KEY_FLAG_LSOFT = 0x20000;
    public static final int KEY_FLAG_RSOFT = 0x40000;
    public static final int KEY_FLAG_FIRE = 0x10000;

    // KEY_NUM*, KEY_STAR and KEY_POUND: the codes keyPressed receives for the keypad
    public static final int KEY_NUM0 = '0';
    public static final int KEY_NUM1 = '1';
    public static final int KEY_NUM2 = '2';
    public static final int KEY_NUM3 = '3';
    public static final int KEY_NUM4 = '4';
    public static final int KEY_NUM5 = '5';
    public static final int KEY_NUM6 = '6';
    public static final int KEY_NUM7 = '7';
    public static final int KEY_NUM8 = '8';
    public static final int KEY_NUM9 = '9';
    public static final int KEY_STAR = '*';
    public static final int KEY_POUND = '#';

    /**
     * Negative codes that keyPressed and keyReleased compare directly with keyCode for navigation,
     * fire and the soft keys.
     */
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_FIRE = -5;
    public static final int KEY_LEFT_SOFT = -6;
    public static final int KEY_RIGHT_SOFT = -7;

    // KEY_PRESSED_* constants - for comparing with keysPressed result value
    public static final int KEY_PRESSED_UP = 0x1000;
    /**
     * Same values as the matching KEY_FLAG bits, so a test against keysPressed sees the bit that
     * keyPressed set.
     */
    public static final int KEY_PRESSED_DOWN = 0x8000;
    public static final int KEY_PRESSED_LEFT = 0x2000;
    public static final int KEY_PRESSED_RIGHT = 0x4000;
    public static final int KEY_PRESSED_FIRE = 0x10000;
    public static final int KEY_PRESSED_LSOFT = 0x20000;
    public static final int KEY_PRESSED_RSOFT = 0x40000;

    // KEY_PRESSED_* constants for numeric keys
    public static final int KEY_PRESSED_0 = KEY_FLAG_0;
    public static final int KEY_PRESSED_1 = KEY_FLAG_1;
    public static final int KEY_PRESSED_2 = KEY_FLAG_2;
    public static final int KEY_PRESSED_3 = KEY_FLAG_3;
    public static final int KEY_PRESSED_4 = KEY_FLAG_4;
    public static final int KEY_PRESSED_5 = KEY_FLAG_5;
    public static final int KEY_PRESSED_6 = KEY_FLAG_6;
    public static final int KEY_PRESSED_7 = KEY_FLAG_7;
    public static final int KEY_PRESSED_8 = KEY_FLAG_8;
    public static final int KEY_PRESSED_9 = KEY_FLAG_9;
    public static final int KEY_PRESSED_STAR = KEY_FLAG_STAR;
    public static final int KEY_PRESSED_POUND = KEY_FLAG_POUND;

    // FP_SHIFT 定点数运算：位移量(16位小数精度)
    public static final int FP_SHIFT = 16;

    // MAX_CAMERA_SPEED 每帧最大滚动量(像素)
    public static final int MAX_CAMERA_SPEED = 16;
}

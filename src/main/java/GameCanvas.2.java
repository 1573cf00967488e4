import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

final class GameCanvas
  extends FullCanvas
  implements Runnable, PlayerListener, CommandListener
{
  static Graphics graf;
  static int loadMode = 0;
  static int imageIndex;
  static int keysHeld = 0;
  static int keysPressed = 0;
  static int fireState = 0;
  static int gameFlag = 0;
  static Image[] sys = new Image[12];
  static Image[] sys_msg = new Image[8];
  static Image[] icon = new Image[10];
  static Image[] shoot = new Image[63];
  static Image[] bomb = new Image[7];
  static Image[] logo = new Image[5];
  static Image[] blow = new Image[91];
  static Image[] enemy = new Image[41];
  static Image[] s_bg = new Image[1];
  static Image[] ending = new Image[3];
  static Image[] arrow = new Image[12];
  static Image[] clouds = new Image[2];
  static int enemy_etc;
  static int enemy_count;
  static int map_y = 0;
  static int titleMode = 1;
  static int cfg_mode = 6;
  static int stageTime;
  static int stagePhase;
  static int bombTime;
  static int bombDelay;
  static int cfg_hiscore = 0;
  static int hitCount;
  static int shot_wait = 0;
  static int[] markX = new int[2];
  static int[] markY = new int[2];
  static int p_x;
  static int p_y;
  static int p_tilt;
  static int shield_max;
  static int p_shield;
  static int playerState;
  static int loopActive;
  static int weaponType;
  static int loopsLeft;
  static int[] shotActive = new int[5];
  static int[] shotType = new int[5];
  static int[][] shotX = new int[5][7];
  static int[][] shotY = new int[5][7];
  static int[][] shotKind = new int[5][7];
  // number of shot slots usable by each weapon type
  static final int[] shotSlots = {4, 1, 4, 5, 5, 1, 4, 1, 4, 5, 5, 1};
  // horizontal offset of a new shot from the player, per weapon type
  static final int[] shotOffsetX = {5, 6, 5, 1, 5, 5, -4, 6, 5, -9, -4, 5};
  static int e_wave;
  static int[] e_stat = new int[30];
  static int[] e_frame = new int[30];
  static int[] s_stat = new int[4];
  static int e_buff;
  static int[] e_px = new int[100];
  static int[] e_py = new int[50];
  static final int[] time_shot2 = {0, 3, 0, 0, 0, 0, 0, 63, 86, 0, 0, 0, 0, 79, 0, 0, 0, 185, 0};
  static int[] e_s = new int[30];
  static int[] e_pat = new int[5];
  static int currentSound = -2;
  static int titleCount = 0;
  static int startDelay = 0;
  static int startTimer = 0;
  private static String[] softKeyText = null;
  private static String[] menu = null;
  public static int cfg_lang = 0;
  public static int screenWidth = 0;
  public static int screenHeight = 0;
  public boolean paused = false;
  public static SoundManager soundman = null;
  private static int gfx_sx = 0;
  private static int gfx_sy = 0;
  private static int gfx_sclip = 0;
  private static Image[] zItam = null;
  private static int bombDuration = 35;
  private static int exitcode = 0;
  private static int cfg_ghost = 0;
  private Image[] scoreImages;
  private int[][] carray;
  private static boolean softKeyPending = false;

  void loadCenterHouses() {
    imageIndex = 0;
    // imageIndex advances on every pass, so blow[i] always gets frame i of hou1, or frame i - 48
    // of hou2 (blow[86] is hou2 frame 38). Only the listed ranges are reloaded, and all other
    // slots keep their current images.
    for (int i = 0; i < 48; i++) {
      if (i >= 16 && i < 40) {
        blow[i] = loadImage("/hou1.bin", imageIndex);
      }
      imageIndex++;
    }
    imageIndex = 0;
    for (int i = 48; i < 91; i++) {
      if (i >= 86 && i <= 90) {
        blow[i] = loadImage("/hou2.bin", imageIndex);
      }
      imageIndex++;
    }
  }

  void loadSideHouses() {
    imageIndex = 0;
    for (int i = 0; i < 48; i++) {
      if (i >= 8 && i < 16 || i >= 40 && i < 48) {
        blow[i] = loadImage("/hou1.bin", imageIndex);
      }
      imageIndex++;
    }
    imageIndex = 0;
    for (int i = 48; i < 91; i++) {
      if (i >= 64 && i < 83 || i >= 86 && i <= 90) {
        blow[i] = loadImage("/hou2.bin", imageIndex);
      }
      imageIndex++;
    }
  }

  void loadFirstHouses() {
    imageIndex = 0;
    for (int i = 0; i < 48; i++) {
      if (i >= 0 && i < 16) {
        blow[i] = loadImage("/hou1.bin", imageIndex);
      }
      imageIndex++;
    }
    imageIndex = 0;
    for (int i = 48; i < 91; i++) {
      if (i >= 86 && i <= 90) {
        blow[i] = loadImage("/hou2.bin", imageIndex);
      }
      imageIndex++;
    }
  }

  void loadLateHouses() {
    imageIndex = 0;
    for (int i = 48; i < 91; i++) {
      if (i >= 83 && i <= 90) {
        blow[i] = loadImage("/hou2.bin", imageIndex);
      }
      imageIndex++;
    }
    imageIndex = 0;
    for (int i = 0; i < 48; i++) {
      if (i >= 8 && i < 16 || i >= 32 && i < 48) {
        blow[i] = loadImage("/hou1.bin", imageIndex);
      }
      imageIndex++;
    }
  }

  void loadMixedHouses() {
    imageIndex = 0;
    for (int i = 0; i < 48; i++) {
      if (i >= 8 && i < 16 || i >= 32 && i < 40) {
        blow[i] = loadImage("/hou1.bin", imageIndex);
      }
      imageIndex++;
    }
    imageIndex = 0;
    for (int i = 48; i < 91; i++) {
      if (i >= 48 && i < 64 || i >= 86 && i <= 90) {
        blow[i] = loadImage("/hou2.bin", imageIndex);
      }
      imageIndex++;
    }
  }

  /**
   * Settings are four ints in record 1 of the "1943" store, read in the same order saveSettings
   * writes them: language, high score, sound flag, mode. Any read failure is swallowed and leaves
   * the current values.
   */
  public static void loadSettings() {
    try {
      byte[] data = null;
      try {
        RecordStore store = RecordStore.openRecordStore("1943", true);
        try {
          // When record 1 does not exist yet, getRecord throws InvalidRecordIDException rather
          // than returning null, so both cases land in the fallback below.
          data = store.getRecord(1);
          if (data == null || data.length == 0) {
            throw new IllegalStateException();
          }
        } catch (Exception e) {
          // no saved record yet: read defaults from an empty buffer
          data = new byte[500];
        }
        store.closeRecordStore();
        store = null;
        System.gc();
      } catch (Exception e) {}
      try {
        // If opening the store failed, data is still null; the stream constructor then throws, and
        // the catch below leaves the fields unchanged.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        cfg_lang = in.readInt();
        cfg_hiscore = in.readInt();
        cfg_ghost = in.readInt();
        cfg_mode = in.readInt();
        in.close();
        in = null;
        System.gc();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {}
  }

  public static void saveSettings() {
    try {
      RecordStore store = RecordStore.openRecordStore("1943", true);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(cfg_lang);
      out.writeInt(cfg_hiscore);
      out.writeInt(cfg_ghost);
      out.writeInt(cfg_mode);
      out.flush();
      byte[] data = bytes.toByteArray();
      // Record 1 is overwritten in place; on the first save it does not exist yet, so it is added
      // instead, and the first record in a store gets ID 1.
      try {
        store.setRecord(1, data, 0, data.length);
      } catch (InvalidRecordIDException e) {
        store.addRecord(data, 0, data.length);
      }
      store.closeRecordStore();
      store = null;
      out.close();
      out = null;
      bytes.close();
      bytes = null;
      System.gc();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void handleEvent(int value) {}

  void doTheSound(int loops) {
    // -2 in currentSound means no track is chosen, and a nonzero cfg_ghost means sound is switched
    // off.
    if (currentSound != -2 && 0 == cfg_ghost) {
      // A loop count of 0 is passed on as -1.
      if (0 == loops) {
        soundman.play_sound(currentSound, -1);
      } else {
        soundman.play_sound(currentSound, loops);
      }
    }
  }

  void stopSound() {
    try {
      soundman.stop();
      // The yield and 300 ms pause give the player time to stop before anything else is started.
      Thread.yield();
      try {
        Thread.sleep(300L);
      } catch (Exception e) {}
    } catch (Exception e) {}
  }

  void toggleSound() {
    try {
      if (0 == cfg_ghost) {
        cfg_ghost = 1;
        stopSound();
      } else {
        cfg_ghost = 0;
      }
    } catch (Exception e) {}
  }

  // waits until all keys are released, then for a new key press, and returns it
  int readKey() {
    int waited = 0;
    while (keysHeld != 0) {
      Thread.yield();
      clearKeys();
      // Every 128 idle spins, flush(true) is called so the screen keeps updating while waiting.
      if (128 <= ++waited) {
        flush(true);
        waited = 0;
      }
    }
    while (keysHeld == 0) {
      Thread.yield();
      if (128 <= ++waited) {
        flush(true);
        waited = 0;
      }
    }
    // The result is the whole held-key bit mask, not a single key code.
    int key = keysHeld;
    clearKeys();
    return key;
  }

  public void runTitleScreen() {
    titleCount = 0;
    stopSound();
    currentSound = -2;
    titleMode = 1;
    setSoftKey(0, softKeyText[0]);
    setSoftKey(1, null);
    int selected = 0;
    int itemCount = 5;
    int scrolled = 0;
    int direction = -1;
    int step = screenWidth;
    // The step divides the width exactly, so one scroll lands each entry on a multiple of
    // screenWidth. For example, 176 / 8 gives 22 frames. Other widths use step = screenWidth and
    // scroll in a single frame.
    switch (screenWidth) {
      case 120:
      case 132:
      case 240:
        step = 12;
        break;
      case 128:
      case 176:
      case 208:
        step = 8;
        break;
      case 130:
      case 180:
        step = 10;
        break;
      default:
        break;
    }
    int[] pos = new int[itemCount];
    for (int i = 0; i < itemCount; i++) {
      // Entries start one screen apart to the right. The first leftward scroll moves entry 0 to x
      // = 0, which matches selected = 0.
      pos[i] = screenWidth * (i + 1);
    }
    setOrigin(0, 0);
    boolean done;
    do {
      System.gc();
      graf.setColor(48369);
      graf.fillRect(0, 0, screenWidth, screenHeight);
      graf.setColor(20878);
      graf.fillRect(0, screenHeight / 5 * 4, screenWidth, screenHeight / 4);
      for (int i = 0; i < 4; i++) {
        int anchor = Graphics.TOP | Graphics.LEFT;
        if (2 == i) {
          anchor = Graphics.TOP | Graphics.RIGHT;
        }
        if (null != zItam[i]) {
          paintImage(graf, zItam[i], carray[i][0], carray[i][1], anchor);
        }
      }
      // wrap menu entries that scrolled off one side around to the other
      for (int i = 0; i < itemCount; i++) {
        if (-1 == direction) {
          // The five entries share a ring of positions from -screenWidth to 4 * screenWidth.
          // Wrapping before each scroll keeps the selected entry arriving at 0 from either
          // direction.
          if (pos[i] <= -screenWidth) {
            pos[i] = screenWidth * (itemCount - 1);
          }
        } else if (1 == direction && screenWidth * (itemCount - 1) <= pos[i]) {
          pos[i] = -screenWidth;
        }
      }
      while (0 != direction) {
        int y = screenHeight - scale(gfx_sclip) - getFontHeight() * 5 / 4 - 7;
        graf.setColor(20878);
        graf.fillRect(0, y - 3, screenWidth, getFontHeight() + 15);
        graf.setColor(7844608);
        for (int i = 0; i < itemCount; i++) {
          if (-1 == direction) {
            pos[i] -= step;
          } else if (1 == direction) {
            pos[i] += step;
          }
          int x = pos[i] + (screenWidth - stringWidth(menu[i])) / 2;
          drawText(graf, menu[i], x, y, Graphics.TOP | Graphics.LEFT, false);
        }
        scrolled += step;
        if (screenWidth <= scrolled) {
          direction = 0;
          scrolled = 0;
        }
        graf.setColor(20878);
        // These strips cover text from neighbouring entries that overhangs the edges, before the
        // arrows are drawn on top.
        graf.fillRect(0, y, scale(11), getFontHeight());
        graf.fillRect(screenWidth - scale(11), y, scale(11), getFontHeight());
        drawImage(graf, zItam[9], scale(5), y + getFontHeight() / 2, Graphics.VCENTER | Graphics.LEFT, false);
        drawImage(graf, zItam[6], scale(10), y + getFontHeight() / 2, Graphics.VCENTER | Graphics.LEFT, false);
        drawImage(graf, zItam[8], screenWidth - scale(5), y + getFontHeight() / 2, Graphics.VCENTER | Graphics.RIGHT, false);
        drawImage(graf, zItam[7], screenWidth - scale(10), y + getFontHeight() / 2, Graphics.VCENTER | Graphics.RIGHT, false);
        // The high score line appears only once a score above zero has been saved.
        if (0 < cfg_hiscore) {
          int scoreY = screenHeight / 2 + scale(60) - getFontHeight() * 4 - 7;
          graf.setColor(7844608);
          drawText(graf, menu[6], screenWidth / 2, scoreY, Graphics.HCENTER | Graphics.TOP, false);
          scoreY += getFontHeight();
          drawText(graf, Integer.toString(cfg_hiscore), screenWidth / 2, scoreY, Graphics.HCENTER | Graphics.TOP, false);
        }
        int bottomY = screenHeight - scale(gfx_sclip) - 2;
        if (null != zItam[4]) {
          drawImage(graf, zItam[4], screenWidth / 2, bottomY, Graphics.BOTTOM | Graphics.HCENTER, false);
        }
        flush(true);
        limitFrameRate();
      }
      done = false;
      boolean waiting = true;
      while (waiting) {
        waiting = false;
        int key = readKey();
        // Either confirm bit ends the menu. The other branches only change the selection and
        // redraw the scroll animation.
        if ((key & 0x100000) != 0 || (key & 0x200000) != 0) {
          done = true;
          break;
        }
        if ((key & 0x40040) != 0) {
          direction = -1;
          if (itemCount <= ++selected) {
            selected = 0;
          }
          continue;
        }
        if ((key & 0x10010) != 0) {
          direction = 1;
          if (--selected < 0) {
            selected = itemCount - 1;
          }
          continue;
        }
        waiting = true;
      }
    } while (!done);
    exitcode = selected + 1;
    // With cfg_mode below 2, the first entry returns 6 instead of 1.
    if (cfg_mode < 2 && exitcode == 1) {
      exitcode = 6;
    }
    startDelay = 0;
    startTimer = 0;
    System.gc();
  }

  void resetGameState() {
    stageTime = 0;
    stagePhase = 0;
    bombTime = 0;
    bombDelay = 0;
    shot_wait = 0;
    hitCount = 0;
    playerState = 1;
    p_tilt = 0;
    e_wave = 0;
    for (int i = 0; i < 30; i++) {
      e_stat[i] = 0;
      e_frame[i] = 0;
    }
    for (int i = 0; i < 4; i++) {
      s_stat[i] = 0;
    }
    e_buff = 0;
    for (int i = 0; i < 100; i++) {
      e_px[i] = 0;
    }
    for (int i = 0; i < 30; i++) {
      e_s[i] = 0;
    }
    for (int i = 0; i < 5; i++) {
      e_pat[i] = 0;
    }
  }

  void loadAllAssets() {
    System.gc();
    Thread.yield();
    setSoftKey(0, null);
    setSoftKey(1, null);
    drawProgress(graf, 0);
    loadMode = 2;
    resetGameState();
    clearShots();
    loadClippedImages("/my.bin", sys, 0, 12, 0);
    drawProgress(graf, 8);
    loadClippedImages("/power.bin", bomb, 0, 7, 0);
    drawProgress(graf, 16);
    loadClippedImages("/shot.bin", icon, 0, 10, 0);
    drawProgress(graf, 24);
    loadClippedImages("/demo.bin", sys_msg, 0, 8, 0);
    loadClippedImages("/score.bin", scoreImages, 0, 24, 0);
    drawProgress(graf, 30);
    // The enemy sheets are packed into shoot one after another at offsets 0, 10, 26, 31 and 47.
    // Each offset is the previous offset plus the previous count, and the last sheet ends at 55,
    // within the 63 slots.
    loadClippedImages("/enemy_b.bin", shoot, 0, 10, 0);
    drawProgress(graf, 38);
    loadClippedImages("/enemy_etc.bin", shoot, 0, 16, 10);
    drawProgress(graf, 40);
    loadClippedImages("/enemy_l.bin", shoot, 0, 5, 26);
    drawProgress(graf, 60);
    loadClippedImages("/enemy_s.bin", shoot, 0, 16, 31);
    drawProgress(graf, 70);
    loadClippedImages("/enemy_p.bin", shoot, 0, 8, 47);
    prepareEnemies();
    if (loadMode == 1) {
      prepareDemo();
      drawProgress(graf, 86);
    } else {
      if (loadMode != 2) {
        prepareExtras();
        drawProgress(graf, 78);
        loadClippedImages("/ship.bin", logo, 0, 5, 0);
        loadClippedImages("/ayako.bin", ending, 0, 3, 0);
      }
      initStageMap();
      // hou1 fills blow[0..47] and hou2 fills blow[48..90], using all 91 slots.
      loadClippedImages("/hou1.bin", blow, 0, 48, 0);
      drawProgress(graf, 86);
      loadClippedImages("/hou2.bin", blow, 0, 43, 48);
    }
    drawProgress(graf, 94);
    drawProgress(graf, 150);
    map_y = 0;
  }

  void clearShots() {
    for (int i = 0; i < 5; i++) {
      shotActive[i] = 0;
      shotType[i] = 0;
      for (int j = 0; j < 7; j++) {
        shotKind[i][j] = 0;
        shotX[i][j] = 0;
        shotY[i][j] = 0;
      }
    }
  }

  void updatePlayer() {
    if (paused) {
      // While paused is true, the shield is refilled to shield_max every frame.
      p_shield = shield_max;
    }
    if (playerState < 401) {
      // The tilt is rebuilt every frame, so it ends at -1, 0 or +1. Holding left and right
      // together gives 0.
      p_tilt = 0;
      // Both held and just-pressed bits are tested, so a tap shorter than a frame still moves the
      // player 4 pixels.
      if ((keysHeld & 0x80380) != 0 || (keysPressed & 0x80380) != 0) {
        p_y += 4;
        // The player is kept within x = -gfx_sx .. 103 + gfx_sx and y = 10 - gfx_sy .. 106 +
        // gfx_sy - gfx_sclip.
        if (p_y > 106 + gfx_sy - gfx_sclip) {
          p_y = 106 + gfx_sy - gfx_sclip;
        }
      }
      if ((keysHeld & 0x2000e) != 0 || (keysPressed & 0x2000e) != 0) {
        p_y -= 4;
        if (p_y < 10 - gfx_sy) {
          p_y = 10 - gfx_sy;
        }
      }
      if ((keysHeld & 0x10092) != 0 || (keysPressed & 0x10092) != 0) {
        p_x -= 4;
        p_tilt--;
        if (p_x < 0 - gfx_sx) {
          p_x = 0 - gfx_sx;
        }
      }
      if ((keysHeld & 0x40248) != 0 || (keysPressed & 0x40248) != 0) {
        p_x += 4;
        p_tilt++;
        if (p_x > 103 + gfx_sx) {
          p_x = 103 + gfx_sx;
        }
      }
    } else if (playerState == 600) {
      p_y -= 6;
    }
    if (playerState == 1 || playerState >= 301 && playerState <= 310) {
      shot_wait++;
      // Without a fire key, shot_wait counts 1 then 2, so firing happens every second frame.
      // Weapon types 3 and 9 fire every frame.
      if ((keysPressed & 0x100420) != 0 || (keysHeld & 0x100420) != 0 || shot_wait >= 2 || weaponType == 3 || weaponType == 9) {
        shot_wait = 0;
        // fire into the first free shot slot
        for (int slot = 0; slot < shotSlots[weaponType]; slot++) {
          if (shotActive[slot] == 0) {
            // Types 6 to 11 mirror types 0 to 5 with different table entries: 1/7, 5/11, 2/8 and
            // 4/10 each share a shot pattern.
            if (weaponType != 1 && weaponType != 7) {
              if (weaponType != 5 && weaponType != 11) {
                if (weaponType != 2 && weaponType != 8) {
                  if (weaponType != 4 && weaponType != 10) {
                    shotX[slot][0] = p_x + shotOffsetX[weaponType];
                    shotY[slot][0] = p_y;
                    shotActive[slot] = 1;
                    shotKind[slot][0] = 1;
                  } else {
                    shotX[slot][0] = p_x + shotOffsetX[weaponType];
                    shotY[slot][0] = p_y;
                    shotActive[slot] = 1;
                    shotKind[slot][0] = 2;
                  }
                } else {
                  for (int j = 0; j < 3; j++) {
                    shotX[slot][j] = p_x + shotOffsetX[weaponType];
                    shotY[slot][j] = p_y;
                    shotKind[slot][j] = 1;
                  }
                  shotActive[slot] = 3;
                }
              } else {
                int count;
                if (weaponType == 5) {
                  count = 5;
                } else {
                  count = 7;
                }
                shotX[slot][0] = p_x + 1;
                shotY[slot][0] = p_y;
                shotKind[slot][0] = 4;
                for (int j = 1; j < count; j++) {
                  shotX[slot][j] = p_x + shotOffsetX[weaponType];
                  shotY[slot][j] = p_y;
                  shotKind[slot][j] = 4;
                }
                // shotActive holds the number of sub-shots in the slot, at most 7 to match the
                // inner array size. The leading sub-shot sits at a fixed offset instead of using
                // the table.
                shotActive[slot] = count;
              }
            } else {
              int count;
              if (weaponType == 1) {
                count = 5;
              } else {
                count = 7;
              }
              shotX[slot][0] = p_x + 3;
              shotY[slot][0] = p_y;
              shotKind[slot][0] = 4;
              for (int j = 1; j < count; j++) {
                shotX[slot][j] = p_x + shotOffsetX[weaponType];
                shotY[slot][j] = p_y;
                shotKind[slot][j] = 4;
              }
              shotActive[slot] = count;
            }
            shotType[slot] = weaponType;
            if (fireState == 0) {
              return;
            }
            return;
          }
        }
        return;
      }
    }
  }

  void useBomb(int mode) {
    // A bomb needs no bomb already running and some shield left. It costs 8 shield, clamped at 0,
    // so one bomb is still allowed with only 1 point left.
    if ((playerState == 1 || playerState >= 301 && playerState <= 310) && (keysPressed & 1) != 0 && bombTime == 0 && p_shield > 0) {
      // Mode 0 runs for 5 ticks and sets a bombDelay of 20. Other modes run for bombDuration,
      // which starts at 35.
      if (mode == 0) {
        bombTime = 5;
        bombDelay = 20;
        p_shield -= 8;
      } else {
        bombTime = bombDuration;
        p_shield -= 8;
      }
      if (p_shield < 0) {
        p_shield = 0;
      }
    }
    if ((playerState == 1 || playerState >= 301 && playerState <= 310) && (keysPressed & 0x800) != 0 && bombTime == 0 && loopActive == 0 && loopsLeft > 0) {
      // State 201 lies outside the 1 and 301..310 ranges, so firing and bombing stop during the
      // loop. It is still below 401, so the player can still move.
      playerState = 201;
      loopsLeft--;
    }
  }

  int checkPause() {
    if (!softKeyPending && (keysHeld & 0x200000) == 0) {
      return 0;
    }
    // The pending flag and keys are cleared first so the key that opened the pause menu does not
    // also act inside it.
    softKeyPending = false;
    clearKeys();
    return runPauseMenu();
  }
}

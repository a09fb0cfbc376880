/*
 * Stand-in for the Anymote protocol library's Key (the library is not served): the key codes the
 * app and its layouts name, each with its number, and the key actions.
 */
package com.google.anymote;

public final class Key {
  private Key() {}

  public enum Action {
    UP, DOWN
  }

  public enum Code {
    KEYCODE_HOME(3), KEYCODE_BACK(4),
    KEYCODE_0(7), KEYCODE_1(8), KEYCODE_2(9), KEYCODE_3(10), KEYCODE_4(11),
    KEYCODE_5(12), KEYCODE_6(13), KEYCODE_7(14), KEYCODE_8(15), KEYCODE_9(16),
    KEYCODE_DPAD_UP(19), KEYCODE_DPAD_DOWN(20), KEYCODE_DPAD_LEFT(21), KEYCODE_DPAD_RIGHT(22),
    KEYCODE_DPAD_CENTER(23), KEYCODE_VOLUME_UP(24), KEYCODE_VOLUME_DOWN(25), KEYCODE_POWER(26),
    KEYCODE_PERIOD(56), KEYCODE_SHIFT_LEFT(59), KEYCODE_SPACE(62), KEYCODE_ENTER(66), KEYCODE_DEL(67),
    KEYCODE_MENU(82), KEYCODE_SEARCH(84), KEYCODE_MEDIA_PLAY_PAUSE(85), KEYCODE_MEDIA_STOP(86),
    KEYCODE_MEDIA_NEXT(87), KEYCODE_MEDIA_PREVIOUS(88), KEYCODE_MEDIA_REWIND(89),
    KEYCODE_MEDIA_FAST_FORWARD(90), KEYCODE_MUTE(91), KEYCODE_MEDIA_RECORD(130),
    KEYCODE_INFO(165), KEYCODE_CHANNEL_UP(166), KEYCODE_CHANNEL_DOWN(167), KEYCODE_GUIDE(172),
    KEYCODE_DVR(173), KEYCODE_BOOKMARK(174), KEYCODE_TV_POWER(177), KEYCODE_TV_INPUT(178),
    KEYCODE_STB_POWER(179), KEYCODE_AVR_INPUT(182), KEYCODE_PROG_RED(183),
    KEYCODE_PROG_GREEN(184), KEYCODE_PROG_YELLOW(185), KEYCODE_PROG_BLUE(186),
    KEYCODE_MEDIA_SKIP_FORWARD(272), KEYCODE_MEDIA_SKIP_BACK(273);

    private final int number;

    Code(int number) {
      this.number = number;
    }

    public int getNumber() {
      return number;
    }

    /** The code with the given number, or null. */
    public static Code valueOf(int number) {
      for (Code code : values()) {
        if (code.number == number) {
          return code;
        }
      }
      return null;
    }
  }
}

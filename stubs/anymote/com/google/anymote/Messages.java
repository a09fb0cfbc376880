/*
 * Stand-in for the Anymote protocol library's Messages (the library is not served): the TV's
 * answer to a fling.
 */
package com.google.anymote;

public final class Messages {
  private Messages() {}

  /** The TV's answer to a fling: whether it opened the URI. */
  public static final class FlingResult {
    public enum Result {
      SUCCESS, FAILURE
    }

    private final Result result;

    public FlingResult(Result result) {
      this.result = result;
    }

    public Result getResult() {
      return result;
    }
  }
}

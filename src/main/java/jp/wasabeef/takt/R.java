package jp.wasabeef.takt;

public final class R
{
  private R()
  {
  }
  public static final class layout
  {
    private layout()
    {
    }

    public static final int stage = 0x7f0c0074;
  }

  public static final class id
  {
    private id()
    {
    }

    public static final int takt_fps = 0x7f090174;
  }
}

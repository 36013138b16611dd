package MidaVia;

public class JSPloaderException extends Exception
    {

  // 5: jar not defined and no remote location; else the jar cannot be read
  public int reason;

  /**
   * The reason is 5 when no location is known, and 1 when the jar cannot be read.
   */
  public JSPloaderException(int reason, String message)
    {
      super(message);
      this.reason = reason;
    }
    }

package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
  * NamedAction is a mid-level object representing an action that will perform
  * an action on the main document.
  */
@AtalaInternal public class NamedAction extends Action
{
    public static final String NEXT_PAGE;
    public static final String PREV_PAGE;
    public static final String FIRST_PAGE;
    public static final String LAST_PAGE;

    /**
     * The name of the action to perform.
     */
    private String name;

    static
    {
        FIRST_PAGE = decode("");
        NEXT_PAGE = decode("");
        LAST_PAGE = decode("");
        PREV_PAGE = decode("");
    }

    /**
     * NamedAction constructor
     */
    public NamedAction()
    {
        setS(ActionType.NAMED);
    }

    /**
      * Accessor for the name object for the action.
      */
    @PdfProperty(flags = 8) public final String getN()
    {
        return name;
    }

    /**
      * Accessor for the name object for the action.
      *
      * @see #getN()
      */
    public final void setN(String value)
    {
        name = value;
    }

    /**
     * Unmasks a stored string by XOR with a repeating five-value key.
     */
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

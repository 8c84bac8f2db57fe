package com.ixvetro.crypto;

/**
 * The padding schemes of the block ciphers. Schemes are compared with ==.
 */
public final class Padding
{
    private Padding() { }

    /**
     * The constructor is private, so only the constants below exist and == identifies a scheme.
     */
    public static final class ID
    {
        private final String name;

        private ID(String name)
        {
            this.name = name;
        }

        public String toString()
        {
            return name;
        }
    }

    public static final ID NONE = new ID("NoPadding");
    public static final ID PKCS5 = new ID("PKCS5Padding");
}

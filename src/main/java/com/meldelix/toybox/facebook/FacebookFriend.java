/*
 * Holds a friend's numeric id and display name, with two case-insensitive comparators for sorting
 * lists by the whole name or by the word after the last space. Equality and hashing use the id
 * alone, and shortenName reduces a full name to a first name plus a last initial.
 */
package com.meldelix.toybox.facebook;

import java.util.Comparator;

public final class FacebookFriend
{
    /**
     * Nulls sort first: a null friend, or one with a null name, ranks below any named friend, and
     * two such entries compare equal.
     */
    public static final Comparator<FacebookFriend> NAME_ORDER = new Comparator<FacebookFriend>()
        {
            @Override
            public int compare(FacebookFriend f1, FacebookFriend f2)
            {
                if (f1 == null || f1.name == null)
                {
                    return (f2 == null || f2.name == null) ? 0 : -1;
                }
                else if (f2 == null || f2.name == null)
                {
                    return 1;
                }
                // Case is ignored and the result is clamped to -1, 0 or 1, so "bob" against
                // "Alice" gives 1.
                return (f1.name.compareToIgnoreCase(f2.name) > 0 ? 1 : (f1.name.compareToIgnoreCase(f2.name) < 0 ? -1 : 0));
            }
        };
    
    /**
     * Compares what follows the last space, so "Ann Lee" compares "Lee"; a name without a space
     * compares whole.
     */
    public static final Comparator<FacebookFriend> LAST_NAME_ORDER = new Comparator<FacebookFriend>()
    {
        @Override
        public int compare(FacebookFriend f1, FacebookFriend f2)
        {
            // Both friends and their names must be non-null here; a name that ends in a space
            // yields an empty last name, which sorts before any other.
            String lastName1 = f1.name.substring(f1.name.lastIndexOf(" ") + 1);
            String lastName2 = f2.name.substring(f2.name.lastIndexOf(" ") + 1);
            return (lastName1.compareToIgnoreCase(lastName2) > 0 ? 1 : (lastName1.compareToIgnoreCase(lastName2) < 0 ? -1 : 0));
        }
    };

    private long id = 0;
    String name;
    
    
    /**
     * Keeps the text before the first space and appends the next character plus a dot, so "Ann
     * Lee" becomes "Ann L.". "Cher" comes back unchanged and "Ann " (space last) becomes "Ann".
     * name must be non-null.
     */
    public static String shortenName(String name)
    {
        String shortName = name;
        int iFirstName = name.indexOf(' ');
        if (iFirstName != -1)
        {
            String firstName = name.substring(0, iFirstName);
            String lastInitial = null;
            if (iFirstName <= name.length() - 2)
            {
                lastInitial = name.substring(iFirstName+1, iFirstName+2);
            }
            shortName = (lastInitial == null
                ? firstName
                : String.format("%s %s.", firstName, lastInitial));
        }

        return shortName;
    }
    
    
    public FacebookFriend(long id, String name)
    {
        this.id = id;
        this.name = name;
    }
    
    
    public final long getId()
    {
        return this.id;
    }
    
    
    public final String getName()
    {
        return this.name;
    }


    public final String getShortName()
    {
        return FacebookFriend.shortenName(this.name);
    }


    @Override
    public final String toString()
    {
        return String.format("<FacebookFriend id:%d name:%s>", this.id, this.name);
    }


    @Override
    public final boolean equals(Object other)
    {
        // Only id is compared, here and in hashCode, so two friends with the same id but different
        // names count as one in sets and maps.
        if (other != null && other instanceof FacebookFriend)
        {
            FacebookFriend rhs = (FacebookFriend)other;
            return this.id == rhs.id;
        }
        return false;
    }


    @Override
    public final int hashCode()
    {
        return Long.valueOf(this.id).hashCode();
    }
}

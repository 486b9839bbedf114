/*
 * Holds two unrelated pieces: a static split of a string on one delimiter character, and a node
 * with public next, previous and value links. The constructors wire a new node in front of a given
 * next node by pointing that node's previous back at the new one. append uses this to grow a chain
 * toward its head.
 */
package napi;

import java.util.Vector;

/**
 * Doubly linked node holding a value, plus a string splitting helper.
 */
public class StringSplitter
{

        // public methods

        public static String[] split(final String data,
                                     final char    delimiter)
        {
                if(data == null) return null;

                final Vector tokens = new Vector(2);
                int          last   = 0;

                // Empty pieces are kept: "a,,b" split on ',' gives "a", "", "b", and "a," gives
                // "a", "".
                for(int i = 0; i < data.length(); i++)
                {
                        if(data.charAt(i) == delimiter)
                        {
                                tokens.addElement(data.substring(last,i));
                                last = i+1;
                        }
                }

                // The text after the last delimiter is always added, so "" yields one empty string
                // and no delimiter yields the whole input.
                tokens.addElement(data.substring(last));

                final String[] list = new String[tokens.size()];
                tokens.copyInto(list);
                return list;
        }


        // constructor

        public StringSplitter()
        {
        }

        public StringSplitter(final StringSplitter next,
                              final Object         value,
                              final StringSplitter previous)
        {
                this(next,value,previous,(byte)0);
        }

        public StringSplitter(final StringSplitter next,
                              final Object         value,
                              final StringSplitter previous,
                              final byte           dummy)
        {
                this.next     = next;
                this.value    = value;
                this.previous = previous;

                // Only next is linked back; previous.next is not updated here, so the caller must
                // set it when inserting between two nodes.
                if(next != null)
                {
                        next.previous = this;
                }
        }

        /**
         * The new node's next is this and its previous is null, and this.previous now points to
         * it, so the result is the new head of the chain.
         */
        public StringSplitter append(final Object value)
        {
                return new StringSplitter(this,value,null,(byte)0);
        }

        // attributes

        public Object         value;
        public StringSplitter next;
        public StringSplitter previous;
}

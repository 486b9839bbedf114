/*
 * Exception that carries only an integer reason code and a null message. toString reports it as
 * MbException[reason=N].
 */
package app;

public final class ReasonException
extends Exception
{
    private final int reason;

    private ReasonException( final int reason ) {
        super( ( String )null );
        this.reason = reason;
    }

    /**
     * The byte argument is ignored; only reason is stored.
     */
    public ReasonException( final int reason, final byte dummy ) {
        this( reason );
    }

    /**
     *  Returns the reason code for this exception.
     */
    public final int getReason() {
        return reason;
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "MbException[reason=" ).append( reason ).append( ']' );
        return sb.toString();
    }
}

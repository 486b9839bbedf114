/*
 * Plays bundled MP3 resources one at a time and short tones through MMAPI. playSound claims a
 * static busy flag under the class lock, and a request made while a sound plays is dropped, not
 * queued. Each accepted sound gets a PlayerWrapper that loads the resource, starts a player and
 * frees the flag from stopPlayer, which runs when playback ends, stops or fails. playBeep uses
 * Manager.playTone and does not check the flag. The package-private getters and resetPlaying
 * expose the content type, the control name and the flag reset.
 */
package com.jalreren.s40.util;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
        /**
         * Classpath resource paths; the leading slash makes getResourceAsStream treat them as
         * absolute.
         */
        public static final String FOREGROUNG_TONE = "/incoming_fg.mp3";
        public static final String BACKGROUNG_TONE = "/incoming_bg.mp3";
        
        /**
         * playTone takes a MIDI note number, a duration in milliseconds and a volume from 0 to
         * 100. The on beep uses note 90 and the off beep note 71, each for 300 ms at full volume.
         */
        private static final int BEEP_ON_NOTE =  90;
        private static final int BEEP_OFF_NOTE = 71;
        private static final int BEEP_DURATION = 300;
        private static final int BEEP_VOLUME = 100;

        /**
         * True from the moment playSound accepts a sound until stopPlayer or resetPlaying clears
         * it.
         */
        private static boolean playerIsBusy   = false;

        private static String PLAYER_TYPE_AUDIO_MPEG = "audio/mpeg";
        private static String VOLUME_CONTROL = "VolumeControl";

        public static void playSound( String soundName )
        {
                PlayerWrapper playerWrapper = null;
                // The flag is checked and set in one synchronized block, so two callers cannot
                // both start a sound. Playback itself runs outside the lock.
                synchronized( SoundPlayer.class )
                {
                        if( !playerIsBusy )
                        {
                                playerWrapper = new PlayerWrapper( soundName );
                                playerIsBusy = true; 
                        }
                }

                if( playerWrapper != null )
                {
                        playerWrapper.play();
                }
        }

        public static void playBeep( boolean on )
        {
                int note = on ? BEEP_ON_NOTE : BEEP_OFF_NOTE;
                try {
                        // A tone failure is printed and otherwise ignored.
                        Manager.playTone( note, BEEP_DURATION, BEEP_VOLUME );
                        
                } catch( MediaException me ) 
                {
                        me.printStackTrace();
                }
        }

        // The 001 part's PlayerHolder plays through these and frees the same busy flag.
        static String getMimeType()
        {
                return PLAYER_TYPE_AUDIO_MPEG;
        }

        static String getVolumeControlName()
        {
                return VOLUME_CONTROL;
        }

        /**
         * Clears the busy flag so the next playSound can start; it always returns false.
         */
        static boolean resetPlaying( boolean playing )
        {
                playerIsBusy = false;
                return false;
        }

        static final class PlayerWrapper
        {
                private String      soundName = null;
                private InputStream soundStream = null;

                private Player         player = null;
                private PlayerListener listener   = null;

                /**
                 * Guards stopPlayer so its cleanup runs once, even if a listener event and a
                 * failure path both call it.
                 */
                private boolean stopped = false;

                private PlayerWrapper( String soundName )
                {
                        this.soundName = soundName;
                }


                /**
                 * Loads the resource relative to this class. A missing resource, a null player or
                 * any exception goes to stopPlayer, so the busy flag is never left set. The player
                 * is realized and prefetched before the volume is set to 50 and playback starts.
                 */
                private void play( )
                {
                        soundStream = this.getClass().getResourceAsStream( soundName );

                        if( soundStream != null )
                        {
                                try
                                {
                                    player = Manager.createPlayer( soundStream, PLAYER_TYPE_AUDIO_MPEG );

                                    if( player != null )
                                    {
                                            listener = new PlayerListener()
                                            {
                                                    public void playerUpdate( Player player, String event, Object eventData )
                                                    {
                                                            // Any of these events ends playback; for example,
                                                            // END_OF_MEDIA after the clip finishes releases the
                                                            // player and the flag.
                                                            if( PlayerListener.CLOSED.equals( event )
                                                                || PlayerListener.END_OF_MEDIA.equals( event )
                                                                || PlayerListener.ERROR.equals( event )
                                                                || PlayerListener.STOPPED.equals( event )
                                                                || PlayerListener.STOPPED_AT_TIME.equals( event ) )
                                                                stopPlayer();
                                                    }
                                            };

                                            player.addPlayerListener( listener );
                                            player.realize();
                                            player.prefetch();

                                            VolumeControl vc = (VolumeControl) ( (Controllable) player ).getControl( VOLUME_CONTROL );
                                            if( vc != null ) vc.setLevel( 50 );
                                            
                                            player.start();                                                        
                                    }
                                    else
                                            stopPlayer();
                                }
                                catch( Exception e )
                                {
                                        stopPlayer();
                                }
                        }
                        else stopPlayer();
                }

                final void stopPlayer( )
                {
                        // Locks the wrapper to make the stopped check atomic, then takes the class
                        // lock only to clear the shared flag.
                        synchronized( this )
                        {
                                if( !stopped )
                                {
                                        stopped = true;

                                        synchronized( SoundPlayer.class ) { playerIsBusy = false; };

                                        if( player != null )
                                        {
                                                if( listener != null )
                                                {
                                                        try
                                                        {
                                                                // The listener is removed before close so that
                                                                // closing does not report CLOSED back into this
                                                                // method. Errors during removal are ignored so the
                                                                // cleanup continues.
                                                                player.removePlayerListener( listener );
                                                        }
                                                        catch( Exception e ) { }
                                                }

                                                player.close();
                                        }

                                        if( soundStream != null )
                                        {
                                                try
                                                {
                                                        // The resource stream is closed after the player,
                                                        // and a failed close is ignored.
                                                        soundStream.close();
                                                }
                                                catch( IOException e ) { }

                                        }
                                }
                        }
                }
        }
}

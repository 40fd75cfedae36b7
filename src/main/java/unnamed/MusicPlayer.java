/*
 * Chooses and plays a looping MIDI track for the current scene. create and trackFor apply the same
 * rule: the main menu and save system get "1", a battle gets "3" if its map name is in trackNames
 * and "2" otherwise, and a cutscene gets "2". create builds a player from "/<track>.mid" and
 * records the choice in currentTrack. trackFor only reports the choice, or "-1", through
 * lastResult. play, stop and close then act on that player.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
	private Player player;
	
	private static String[] trackNames={
		"bingyingzhandou3.map",  "bingyingzhandou4.map",
		"bingyingzhandou7.map",  "chengneizhandou13.map", 
		"chengneizhandou14.map", "chengneizhandou18.map", 
		"chengneizhandou4.map",  "chengneizhandou9.map", 
		"chengqiangzhandou2.map","chengqiangzhandou5.map",
		"chengqiangzhandou6.map","kaichangditu.map",      
		"shanlingzhandou3.map",  "xuanyazhandou.map",
	};



	/**
	 * Returns null for any other scene. Example: a battle on "xuanyazhandou.map" returns a "3"
	 * player right away; a battle on another map falls through to "2".
	 */
	public static MusicPlayer create(MainGame game , Scene state) {
		MusicPlayer player = null;
		if(state.equals(game.mainMenuState) || state.equals(game.saveSystem)){
			player = new MusicPlayer("1");
		  	currentTrack = "1" ;
		}else if(state.equals(game.battleState)){
			for(int i = 0 ;i < trackNames.length ;i ++){
				if(game.battleState.map.mapName.equals(trackNames[i])){
					player = new MusicPlayer("3");
				  	currentTrack = "3" ;
					return player;
				}
			}
			player = new MusicPlayer("2");
		  	currentTrack = "2" ;
		}else if (state.equals(game.cutscene)){
			player = new MusicPlayer("2");
		  	currentTrack = "2" ;
		}
		return player;
	}
	
	public static String currentTrack;
	public static String lastResult;
	/**
	 * Same choice as create without loading audio; useful to compare against currentTrack.
	 */
	public static String trackFor(MainGame game , Scene state) {
        if(state.equals(game.mainMenuState) || state.equals(game.saveSystem)){
			return  lastResult = "1" ;
		}else if(state.equals(game.battleState)){
			for(int i = 0 ;i < trackNames.length ;i ++){
				if(game.battleState.map.mapName.equals(trackNames[i])){
					return lastResult = "3" ;
				}
			}
			return lastResult = "2";
		}else if (state.equals(game.cutscene)){
			return lastResult = "2" ;
		}
        return lastResult = "-1";
	}

	/**
	 * Any loading failure is printed and leaves player null, so play, stop and close do nothing.
	 */
	private MusicPlayer(String type) {
		currentTrack = type ;
		String path = "/" + type +".mid" ;
		InputStream inputStream =  "".getClass().getResourceAsStream(path);
		try {
			 player = Manager.createPlayer(
					 inputStream, "audio/midi");
			 player.realize();
			 player.prefetch();
			 // A loop count of -1 repeats the track without end.
			 player.setLoopCount(-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void stop() {
		
		// 400 is Player.STARTED; a player in any other state is left alone.
		if(player != null&&player.getState() == 400 )
			try{
			player.stop();
			}catch (MediaException e) {
				e.printStackTrace();
				return;
			}
	}
	public final void play() {
		if(player == null)
			return;
		try{
			// 100, 200 and 300 are UNREALIZED, REALIZED and PREFETCHED; each case finishes the
			// missing steps, then starts. A started player is left as is.
			switch (player.getState()) {
			case 100:
				 player.prefetch();
	             player.realize();
	             player.start();
             break;
			case 200:
	             player.prefetch();
	             player.start();
			break;
			case 300:
	             player.start();
             return;
			default:
				break;
			}
	             
		}catch (MediaException e) {
			e.printStackTrace();
			return;
		}
	}
	/**
	 * After close the player is null, so later calls do nothing.
	 */
	public final void close() {
		if(player == null)
			return;
		player.close();
		player = null;
	}
}

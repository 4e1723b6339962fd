/*
 * Plays sounds whose point lies near the camera, and schedules the level music.
 * play tests squared distance, while setTarget and tryEncounter keep a point to test
 * later. rollEncounter schedules a music type, which reset starts once its time has passed.
 */
package app.game;

import unnamed.HG;

public final class Sound
{
	private static Point target= null;
	private static int encounterType= -1;
	private static int nextEncounterAt= 0;
	
	public static void play(Point pt, int key)
	{
		// check distance
		int distSq= 0;
		// A null point leaves distSq at 0, so it always counts as in range.
		if(pt != null)
		{
			int dx= HG.camera.getX() - pt.col;
			int dy= HG.camera.getY() - pt.row;
			int dz= HG.camera.getZ() - pt.layer;
			distSq= dx*dx + dy*dy + dz*dz;
		}
		
		// in range?
		int area = Math.min(Util.screenWidth / 48 + 1, Util.screenHeight / 40 + 1);
		// On a 240 by 320 screen, area is min(6, 9) = 6 and range is 36 / 4 = 9, so distSq must be
		// under 9.
		int range = Math.max(area * area / 4, 2);
		if(distSq < range)
		{
			Util.playSound(key);
		}
	}
	
	public static void setTarget(Point pt)
	{
		target= pt;
	}
	
	public static void tryEncounter()
	{
		if(target != null)
		{
			play(target, 18);
		}
	}
	
	public static void reset()
	{
		// clear target
		target= null;
		
		// The music waits until the clock passes nextEncounterAt; the target is cleared in every
		// case.
		if(encounterType != -1 && HG.clock > nextEncounterAt)
		{
			Util.startMusic(encounterType);
			encounterType = -1;
		}
		
		Util.stopMusicIfSoundOff();
	}
	
	public static int pickEncounterType()
	{
		int type= 4;
		switch(HG.levelId)
		{
		case 0:
			type= 2;
			break;
		
		case 11:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
			// Rolls 6 on two of the four outcomes, otherwise 7 or 4.
			switch(Util.random(4))
			{
			case 0:
				type= 6;
				break;
			
			case 1:
				type= 6;
				break;
			
			case 2:
				type= 7;
				break;
			
			case 3:
				type= 4;
				break;
			}
			break;

		case 16:
		case 25:
			type= 6;
			break;
		
		default:
			switch(Util.random(5))
			{
			case 0:
				type= 3;
				break;
			
			case 1:
				type= 4;
				break;
			
			case 2:
				type= 5;
				break;
			
			case 3:
				type= 7;
				break;
			
			case 4:
				type= 7;
				break;
			}
			break;
		}
		return type;
	}
	
	public static boolean rollEncounter(int odds)
	{
		// Only odds of 2 schedule an encounter; any other value changes nothing and returns false.
		if(odds == 2)
		{
			nextEncounterAt= HG.clock + Util.random(500, 1500);
			encounterType = pickEncounterType();
			return true;
		}
		return false;
	}
}

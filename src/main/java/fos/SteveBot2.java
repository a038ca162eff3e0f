package fos;

import java.awt.Color;

import robocode.AdvancedRobot;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.ScannedRobotEvent;
import robocode.WinEvent;

public class SteveBot2 extends AdvancedRobot
{
    /**
     * The sign sets the travel direction; the main loop moves distance times 40.
     */
    public double distance = 1;
    public int crazyTime;
    public int crazyDirection ;
    public boolean danceTime;
    public boolean evasion ;

    public double PI = Math.PI;
    
    
    /**
     * run: SteveBot's default behavior
     */
    public void run() {
        setColors(Color.black,Color.white,Color.yellow); // body,gun,radar
    boolean evasion = false;

        // The radar sits on the gun, so a full gun turn sweeps the radar for scans.
        setTurnGunRightRadians(2*PI);

        // Robot main loop
        while(true) {
            setAhead(distance*40);
            wallCheck();
            if (danceTime){
            	doTheHappyDance(); 
            	}
            execute();
        }	
    }
    /**
     * onScannedRobot: What to do when you see another robot
     */
    public void onScannedRobot(ScannedRobotEvent e) {
    	danceTime = false;
    	double bearingToTarget = getHeading() + e.getBearing();
    	double botToGun = bearingToTarget - getGunHeading();
    	if (e.getDistance() < 350 && e.getDistance() > 150){
    		// This turn blocks until the gun is aimed, so the shot goes along the target bearing.
    		turnGunRight(botToGun);
    		fire(1);
    		 System.out.println("bang");
    	}
    	else if (e.getDistance() < 150) {
    		turnGunRight(botToGun);
    		fire(3);
    		System.out.println("BOOM");
    	}
    	else {
	    	// if it's really far away fire a weak shot
	    	turnGunRight(botToGun);
	    	fire(0.1); 
	    	 System.out.println("ping");
    	}
    }
    
    /**
     * onHitRobot: What to do when we collide with another robot
     */
    public void onHitRobot(HitRobotEvent e) {
    	
    	double bearingToTarget = getHeading() + e.getBearing();
    	double botToGun = bearingToTarget - getGunHeading();

    	danceTime = false;
        if (e.getBearing() >= -90 && e.getBearing() <= 90)
        {
            // Target is in front of us
        	turnGunRight(botToGun);
            // Shoot him at full power
    		fire(3);
        	System.out.println("BOOM");

        }
        else
        {
            // Target is behind us, move forward away from him
            distance = Math.abs(distance);
            setAhead(60);
        }
    	danceTime = true;
    }

    
    /**
     * onHitWall: What to do when you hit a wall
     */
    public void onHitWall(HitWallEvent e){
        // Bounce off!
    	danceTime = false;
    	// The sign is kept, so the bounce continues in the current direction while the magnitude
    	// grows a hundredfold per hit: 1 becomes 100, and the main loop then asks for 4000.
    	distance = distance*100;
    	turnRight(Math.random()*90 + 45);
    	setAhead(distance);
    	danceTime = true;
        
    }
	    
	public void wallCheck() {
		double wallDistance;

		// distance to nearest left/right wall
		wallDistance = Math.min(
				Math.min(getBattleFieldWidth() - getX(), getX()),
                // distance to nearest top/bottom wall
                Math.min(getBattleFieldHeight() - getY(), getY())
                // get the smallest of these
            );

        // Runs only every tenth tick; evasion stops a second reversal while the robot is still
        // within 100 of a wall.
        if (getTime()%10 == 0){
        	// robot is close to a wall, change direction and back away from wall
            if (wallDistance <= 100 && !evasion){
                danceTime = false;
                evasion = true;
            	distance *=-1;
            	setAhead(distance);
            // safe to resume dancing
            } else if (wallDistance > 100) {
                evasion = false;
                // IT'S DANCE TIME
                danceTime = true;
            }      
        }
	}

	public void doTheHappyDance() {
		setTurnGunRightRadians(2*PI);
		// random dance period, between 50 and 140 turns
		crazyTime = (int) (Math.random()*10 + 5);
		crazyTime *= 10;
		out.println("crazyTime");
		crazyDirection = (int)(Math.random() * 100);
		// crazyTime is redrawn on every call as a multiple of 10 from 50 to 140 (5..14 times 10),
		// so a direction change happens only on ticks that divide evenly by that draw.
		if (getTime() % crazyTime == 0) {
			// lets get crazy
			if (crazyDirection <=50) {
				distance *=-1;
			}
				else {
				distance *=1;
			}
		setAhead(distance*40);
		}
	}
	
	/**
	 * winning dance.
	 */
	public void onWin(WinEvent e) {
		
		System.out.println("insert clever comment here");
		distance = 0;
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		turnRight(1000000);
		setAdjustRadarForGunTurn(true);
		turnGunLeft(1000000);
		setAdjustRadarForGunTurn(true);
		turnRadarRight(100000);
		
	}
}

/*
 * Runs real Robocode battles once, before any test, and checks SteveBot2's behaviour from what
 * they recorded. fightBattles points a fresh engine home at target/classes and the system robot
 * folder, then fights ten random-start rounds against RamFire and three one-round battles against
 * a placed SittingDuck. Each Battle listens to its own fight, storing one Turn per ended turn and
 * the results. The tests only read these shared records, so fightBattles must run first and close
 * must run last.
 */
package fos;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BiPredicate;

import org.junit.*;

import robocode.BattleResults;
import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;

/** Real battles of fos.SteveBot2, as built in target/classes, against Robocode's sample robots. */
public class SteveBot2Test {
    static RobocodeEngine engine;
    static Battle rammed;
    /**
     * Index i holds the battle against the duck placed distances[i] to the east.
     */
    static Battle[] ducks = new Battle[3];

    /** A turn of a round: SteveBot2, the other robot, and the power of a bullet SteveBot2 fired in it, or 0. */
    static class Turn {
        int round;
        IRobotSnapshot bot, other;
        /**
         * Set only on the first turn a new bullet of SteveBot2's is seen; if two appear in one
         * turn, the last one counted wins.
         */
        double power;

        boolean printed(String text) {
            return bot.getOutputStreamSnapshot().contains(text);
        }

        double wallDistance() {
            // Uses the 800 by 600 field that fight builds; at (150, 80) this gives min(150, 650,
            // 80, 520) = 80.
            return Math.min(Math.min(bot.getX(), 800 - bot.getX()), Math.min(bot.getY(), 600 - bot.getY()));
        }

        boolean otherInFront() {
            // atan2 of dx then dy gives a bearing clockwise from north, as Robocode headings are,
            // and a non-negative cosine of the difference means within 90 degrees of the body
            // heading; for a bot at (150, 80) heading 0 and the other at (150, 180), atan2(0, 100)
            // = 0 and cos 0 = 1.
            return Math.cos(Math.atan2(other.getX() - bot.getX(), other.getY() - bot.getY()) - bot.getBodyHeading()) >= 0;
        }
    }

    static class Battle extends BattleAdaptor {
        final List<Turn> turns = new ArrayList<>();
        /**
         * Keys carry the round, so equal bullet ids in different rounds stay distinct.
         */
        final Set<String> bullets = new HashSet<>();
        BattleResults results;

        public void onTurnEnded(TurnEndedEvent e) {
            Turn t = new Turn();
            t.round = e.getTurnSnapshot().getRound();
            for (IRobotSnapshot r : e.getTurnSnapshot().getRobots()) {
                // The other robot's name never starts with "fos.", so with two robots each turn
                // gets exactly one of each.
                if (r.getName().startsWith("fos.")) t.bot = r; else t.other = r;
            }
            for (IBulletSnapshot b : e.getTurnSnapshot().getBullets()) {
                if (b.getOwnerIndex() == t.bot.getRobotIndex() && bullets.add(t.round + "/" + b.getBulletId())) t.power = b.getPower();
            }
            turns.add(t);
        }

        public void onBattleCompleted(BattleCompletedEvent e) {
            // Keeps only the results at index 0, which the tests read as SteveBot2's.
            results = e.getIndexedResults()[0];
        }

        /** Whether a turn in the state is followed, within the given turns of its round, by one that passes. */
        boolean after(RobotState state, int within, BiPredicate<Turn, Turn> passes) {
            for (int i = 0; i < turns.size(); i++) {
                Turn t = turns.get(i);
                // Only turns whose bot is in the state start a search, and j stops before i +
                // within, so within 4 checks the next three turns.
                for (int j = i + 1; t.bot.getState() == state && j < Math.min(turns.size(), i + within); j++) {
                    if (turns.get(j).round == t.round && passes.test(t, turns.get(j))) return true;
                }
            }
            return false;
        }
    }

    static Battle fight(int rounds, String other, double gunCoolingRate, RobotSetup[] setups) {
        Battle battle = new Battle();
        // Added just for this battle and removed after, so each Battle records only its own fight.
        engine.addBattleListener(battle);
        RobotSpecification[] robots = engine.getLocalRepository("fos.SteveBot2*," + other);
        // Fails fast unless the pattern finds SteveBot2 and the named robot.
        assertEquals(2, robots.length);
        BattlefieldSpecification field = new BattlefieldSpecification(800, 600);
        // The true argument blocks until the battle is over; null setups leave start positions
        // random.
        engine.runBattle(new BattleSpecification(field, rounds, 450, gunCoolingRate, 100, false, robots, setups), true);
        engine.removeBattleListener(battle);
        return battle;
    }

    @BeforeClass
    public static void fightBattles() throws Exception {
        File config = new File("target/robocode/config");
        config.mkdirs();
        // The engine reads this file from the config folder under the home passed on the next
        // line.
        Files.write(new File(config, "robocode.properties").toPath(), ("robocode.options.development.path="
                + new File("target/classes").getAbsolutePath() + ",/usr/share/games/robocode/robots\n").getBytes());
        engine = new RobocodeEngine(config.getParentFile());
        rammed = fight(10, "sample.RamFire", 0.1, null);
        // Facing north, 80 from the bottom wall, with a sitting duck 100, 250 or 500 to the east; the gun is cool at once.
        double[] distances = {100, 250, 500};
        for (int i = 0; i < 3; i++) {
            RobotSetup[] setups = {new RobotSetup(150.0, 80.0, 0.0), new RobotSetup(150 + distances[i], 80.0, 0.0)};
            ducks[i] = fight(1, "sample.SittingDuck", 1, setups);
        }
    }

    @AfterClass
    public static void close() {
        engine.close();
    }

    @Test
    public void startsAndFightsWholeBattle() {
        // Rounds count from 0, so 9 means all ten were fought.
        assertEquals(9, rammed.turns.get(rammed.turns.size() - 1).round);
        assertTrue(rammed.results.getScore() > 0);
    }

    @Test
    public void firesByDistance() {
        String[] words = {"BOOM", "bang", "ping"};
        double[] powers = {3, 1, 0.1};
        for (int i = 0; i < 3; i++) {
            // The first bullet's power must match the duck's distance: 3 at 100, 1 at 250, 0.1 at
            // 500.
            assertEquals(powers[i], ducks[i].turns.stream().filter(t -> t.power > 0).findFirst().get().power, 1e-9);
            // The first of the three words printed must be the one for that distance, not just any
            // of them.
            Turn said = ducks[i].turns.stream().filter(t -> t.printed("BOOM") || t.printed("bang") || t.printed("ping")).findFirst().get();
            assertTrue(said.printed(words[i]));
        }
    }

    @Test
    public void shootsRobotInFrontAndDrivesAwayFromOneBehind() {
        assertTrue(rammed.after(RobotState.HIT_ROBOT, 45, (hit, t) -> hit.otherInFront() && t.power == 3));
        assertTrue(rammed.after(RobotState.HIT_ROBOT, 20, (hit, t) -> !hit.otherInFront() && t.bot.getVelocity() > 0));
    }

    @Test
    public void turnsRightOffWallsAndBacksAwayNearThem() {
        // only onHitWall turns the body while the other robot lives, and only to the right
        assertTrue(rammed.after(RobotState.HIT_WALL, 4, (hit, t) -> t.other.getState() != RobotState.DEAD
                && Math.sin(t.bot.getBodyHeading() - hit.bot.getBodyHeading()) > 0));
        // wallCheck reverses at once when the robot starts within 100 of a wall
        for (Battle duck : ducks) assertTrue(duck.turns.get(0).bot.getVelocity() < 0);
    }

    @Test
    public void dancesAwayFromWalls() {
        // The printed text is per turn, so this finds a turn that prints "crazyTime" more than 100
        // from every wall.
        assertTrue(rammed.turns.stream().anyMatch(t -> t.printed("crazyTime") && t.wallDistance() > 100));
    }

    @Test
    public void dancesOnWinning() {
        for (Battle duck : ducks) {
            // Each one-round duck battle must be won.
            assertEquals(1, duck.results.getFirsts());
            assertTrue(duck.turns.stream().anyMatch(t -> t.printed("insert clever comment here")));
        }
    }
}

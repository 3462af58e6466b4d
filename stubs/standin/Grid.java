// Stand-in data for the mini game: levels that the stand-in game server makes for each
// difficulty. A level is 6 columns by 7 rows with pieces, walls and a goal; a piece slides until a
// wall, the edge or another piece, and wins when it stops on the goal. Each level comes with its
// shortest solution, found by a breadth-first search over the pieces' positions.
package standin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Grid {
  static final int COLS = 6, ROWS = 7;
  static final int[] DC = {0, 1, 0, -1}, DR = {-1, 0, 1, 0};

  public final int goal;
  public final int[] pieces;
  // top[c][r]: a wall on the top edge of cell (c, r); left[c][r]: on its left edge
  final boolean[][] top = new boolean[COLS][ROWS], left = new boolean[COLS][ROWS];
  final List<int[]> walls = new ArrayList<>();
  /** The shortest solution: piece index and direction (0 up, 1 right, 2 down, 3 left). */
  public final List<int[]> solution;

  Grid(int goal, int[] pieces, List<int[]> walls) {
    this.goal = goal;
    this.pieces = pieces;
    for (int[] w : walls) {
      (w[2] == 1 ? top : left)[w[0]][w[1]] = true;
      this.walls.add(w);
    }
    this.solution = solve();
  }

  /** Where a piece at cell comes to rest moving in a direction, with the others where they are. */
  public int slide(int[] at, int piece, int dir) {
    int c = at[piece] % COLS, r = at[piece] / COLS;
    while (true) {
      int nc = c + DC[dir], nr = r + DR[dir];
      if (nc < 0 || nc >= COLS || nr < 0 || nr >= ROWS) {
        break;
      }
      boolean wall = dir == 0 ? top[c][r] : dir == 2 ? top[nc][nr] : dir == 3 ? left[c][r] : left[nc][nr];
      boolean taken = false;
      for (int other : at) {
        taken |= other == nr * COLS + nc;
      }
      if (wall || taken) {
        break;
      }
      c = nc;
      r = nr;
    }
    return r * COLS + c;
  }

  List<int[]> solve() {
    Map<String, String> from = new HashMap<>();
    Map<String, int[]> move = new HashMap<>();
    ArrayDeque<int[]> queue = new ArrayDeque<>();
    String start = java.util.Arrays.toString(pieces);
    from.put(start, null);
    queue.add(pieces);
    while (!queue.isEmpty()) {
      int[] at = queue.poll();
      String key = java.util.Arrays.toString(at);
      for (int p = 0; p < at.length; p++) {
        for (int d = 0; d < 4; d++) {
          int to = slide(at, p, d);
          if (to == at[p]) {
            continue;
          }
          int[] next = at.clone();
          next[p] = to;
          String nextKey = java.util.Arrays.toString(next);
          if (from.containsKey(nextKey)) {
            continue;
          }
          from.put(nextKey, key);
          move.put(nextKey, new int[] {p, d});
          if (to == goal) {
            List<int[]> steps = new ArrayList<>();
            for (String k = nextKey; from.get(k) != null; k = from.get(k)) {
              steps.add(0, move.get(k));
            }
            return steps;
          }
          queue.add(next);
        }
      }
    }
    return null;
  }

  /** A random level whose shortest solution has between min and max moves. */
  static Grid make(Random random, int pieceCount, int wallCount, int min, int max) {
    while (true) {
      int goal = random.nextInt(COLS * ROWS);
      int[] pieces = random.ints(0, COLS * ROWS).distinct().filter(i -> i != goal).limit(pieceCount).toArray();
      List<int[]> walls = new ArrayList<>();
      for (int i = 0; i < wallCount; i++) {
        walls.add(new int[] {random.nextInt(COLS), random.nextInt(ROWS), 1 + random.nextInt(2)});
      }
      Grid grid = new Grid(goal, pieces, walls);
      if (grid.solution != null && grid.solution.size() >= min && grid.solution.size() <= max) {
        return grid;
      }
    }
  }

  static String cell(int i) {
    return "{\\\"c\\\":" + (i % COLS + 1) + ",\\\"r\\\":" + (i / COLS + 1) + "}";
  }

  /** The level as the game's loadLevel reply: goal, pieces, blocks and solution are JSON in strings. */
  String json(String id) {
    StringBuilder p = new StringBuilder(), b = new StringBuilder(), s = new StringBuilder();
    for (int piece : pieces) {
      p.append(p.length() > 0 ? "," : "").append(cell(piece));
    }
    for (int[] w : walls) {
      b.append(b.length() > 0 ? "," : "").append("{\\\"c\\\":" + (w[0] + 1) + ",\\\"r\\\":" + (w[1] + 1) + ",\\\"t\\\":" + w[2] + "}");
    }
    for (int[] step : solution) {
      s.append(s.length() > 0 ? "," : "").append("{\\\"piece\\\":" + (step[0] + 1) + ",\\\"direction\\\":" + step[1] + "}");
    }
    return "{\"cfg\":{\"cfgid\":\"" + id + "\",\"goal\":\"" + cell(goal) + "\",\"pieces\":\"[" + p + "]\",\"blocks\":\"[" + b + "]\",\"moves\":"
        + solution.size() + ",\"solution\":\"[" + s + "]\"}}";
  }
}

/*
 * Holds one puzzle level as a grid of 16-bit tile cells indexed [layer][row][col], plus a list of
 * entities kept sorted by position so lookups can binary-search it. load reads the grid from a
 * byte stream, replaces spawn codes with entities, shades every cell, then applies named markers.
 * Changes to entities go into add, remove and schedule queues, which update applies after running
 * scripts and updatables; it then re-sorts and lets movers launch from vacated cells. paint draws
 * rows top to bottom and layers bottom to top, raising each layer by 20 pixels, from the same tile
 * flags. Several lookups read the level through HG.level, and the constructor resets game state
 * held in HG.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/*
 * Tile cells hold the tile type in the low 7 bits; 0x80 marks a cell that has entities on it,
 * 0x700 holds the shading chosen by updateShading, 0x800 keeps the tile from being drawn and
 * 0x1000 animates its sprite.
 */
public final class Level {
   // per world: sprite tiled along the horizon, sky colour, background colour
   private static final int[][] BACKDROPS = {{108, 24, 25}, {109, 26, 27}, {110, 28, 29}};
   /**
    * Placeholder size until load replaces it; load sets layers to the stored layer count plus
    * three, so the top three layers start as empty cells.
    */
   public int width = 7;
   public int height = 5;
   public int layers = 5;
   /**
    * Creatures created by load; isComplete checks this list, not entities.
    */
   public final Vector actors = new Vector();
   /**
    * Stays null until load builds it, and update does nothing while it is null; it is kept ordered
    * by sortKey, then by solidity within a cell.
    */
   public Vector entities = null;
   public final Vector scripts = new Vector();
   public final Vector updatables = new Vector();
   /**
    * Indexed [layer][row][col]; each cell packs a type and flags as described above the class.
    */
   public short[][][] tiles;
   /**
    * Per [row][col] pixel lift subtracted from a cell's drawing height; paint draws shade overlays
    * only where it is 0. load allocates it all zero.
    */
   public int[][] tileOffsets;
   /**
    * Set whenever the entity list or an occupied flag changes; sortEntities returns at once while
    * it is false.
    */
   private boolean dirty = false;
   /**
    * Removals, additions and tickables are queued so callers can change the level while it is
    * being iterated; update applies them in a fixed order.
    */
   private final Vector pendingRemovals = new Vector();
   private final Vector pendingAdditions = new Vector();
   private final Vector pendingTickables = new Vector();
   /**
    * Placements whose cells are rechecked after a flush so movers there can try to launch.
    */
   private final Vector drops = new Vector();

   /**
    * Resets the shared game state in HG and clears all scripts and effects, so nothing from a
    * previous level carries over.
    */
   public Level() {
      HG.chaser = null;
      HG.world = 0;
      HG.moveCount = 0;
      HG.itemCount = 0;
      HG.goalType = 0;
      HG.goalReached = false;
      Script.clearAll();
      Effects.clear();
      this.dirty = false;
      HG.introOffset = -200;
      HG.focus = null;
   }

   /**
    * Stream layout: width, height and stored layer count as signed bytes, then one byte per cell
    * and stored layer (rows outer, layers innermost), then the markers. Codes that spawn entities
    * are replaced by 128, an empty type with the occupied flag, because the entity now stands
    * there.
    */
   public final void load(DataInputStream stream) {
      try {
         this.width = stream.readByte();
         this.height = stream.readByte();
         byte storedLayers = stream.readByte();
         // The extra three layers stay zero, giving columns room to shift upwards.
         this.layers = storedLayers + 3;
         this.tiles = new short[this.layers][this.height][this.width];
         this.tileOffsets = new int[this.height][this.width];

         for(int row = 0; row < this.height; ++row) {
            for(int col = 0; col < this.width; ++col) {
               for(int layer = 0; layer < storedLayers; ++layer) {
                  this.tiles[layer][row][col] = (short)stream.readByte();
                  // 127 means an empty cell in the stream.
                  if(this.tiles[layer][row][col] == 127) {
                     this.tiles[layer][row][col] = 0;
                  } else if(TileTypes.table[this.tiles[layer][row][col]][1] == -1) {
                     this.tiles[layer][row][col] = 0;
                  } else {
                     switch(this.tiles[layer][row][col]) {
                     // Creatures also go into actors so isComplete can check them; add only queues
                     // them until the flush below.
                     case 1:
                        Enemy walker = new Enemy(layer, row, col);
                        this.add(walker);
                        this.actors.addElement(walker);
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 2:
                        Chaser chaser = new Chaser(layer, row, col);
                        this.add(chaser);
                        this.actors.addElement(chaser);
                        // If the stream holds several chasers, the last one read is the one kept
                        // in HG.chaser.
                        HG.chaser = chaser;
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 3:
                        Monster crawler = new Monster(layer, row, col);
                        this.add(crawler);
                        this.actors.addElement(crawler);
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 4:
                        Turret turret = new Turret(layer, row, col);
                        this.add(turret);
                        this.actors.addElement(turret);
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 18:
                     case 20:
                     case 23:
                        // These types stay as tiles and only gain the animate flag, so paint
                        // cycles their frames.
                        this.tiles[layer][row][col] = (short)(this.tiles[layer][row][col] | 4096);
                        break;
                     case 22: {
                        // The plate tile keeps its type, so it is still drawn, and gains the
                        // occupied flag because a Plate entity sits on it.
                        this.tiles[layer][row][col] = (short)(this.tiles[layer][row][col] | 128);
                        Point point = new Point(layer, row, col);
                        this.add(new Plate(point, TileTypes.table[22][1]));
                        break;
                     }
                     case 25:
                     case 26:
                     case 27: {
                        Point point = new Point(layer, row, col);
                        this.add(new Hazard(point, TileTypes.table[this.tiles[layer][row][col]][1]));
                        this.tiles[layer][row][col] = 128;
                        break;
                     }
                     case 34:
                     case 35:
                     case 36: {
                        Point point = new Point(layer, row, col);
                        this.add(new Token(point, TileTypes.table[this.tiles[layer][row][col]][1]));
                        this.tiles[layer][row][col] = 128;
                        break;
                     }
                     case 37:
                     case 38:
                     case 39: {
                        Point point = new Point(layer, row, col);
                        this.add(new Trigger(point, TileTypes.table[this.tiles[layer][row][col]][1]));
                        this.tiles[layer][row][col] = 128;
                        break;
                     }
                     case 40:
                     case 41:
                     case 42: {
                        Point point = new Point(layer, row, col);
                        this.add(new Animation(point, TileTypes.table[this.tiles[layer][row][col]][1]));
                        this.tiles[layer][row][col] = 128;
                        break;
                     }
                     case 49:
                        this.add(new Blinker(layer, row, col, TileTypes.table[this.tiles[layer][row][col]][1]));
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 50:
                     case 51:
                     case 91:
                     case 103:
                     case 104:
                        // Codes 103 and 104 also arm the sentinel; every code in this group leaves
                        // the cell as 128.
                        Sentinel sentinel = new Sentinel(layer, row, col, TileTypes.table[this.tiles[layer][row][col]][1]);
                        this.add(sentinel);
                        if(this.tiles[layer][row][col] != 103 && this.tiles[layer][row][col] != 104) {
                           this.tiles[layer][row][col] = 128;
                           break;
                        }
                        this.tiles[layer][row][col] = 128;
                        sentinel.arm();
                        break;
                     case 53:
                        this.add(new Lever(layer, row, col, TileTypes.table[this.tiles[layer][row][col]][1]));
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 81:
                        Mover mover;
                        (mover = new Mover(layer, row, col, 228, 0)).layer = 0;
                        this.add(mover);
                        this.tiles[layer][row][col] = (short)(this.tiles[layer][row][col] | 4096);
                        break;
                     case 85:
                     case 86:
                     case 87:
                     case 88:
                        // Collectibles receive the raw tile code rather than a sprite number.
                        this.add(new Collectible(layer, row, col, this.tiles[layer][row][col], 0));
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 95:
                     case 96: {
                        Point point = new Point(layer, row, col);
                        this.add(new Gate(point, TileTypes.table[this.tiles[layer][row][col]][1]));
                        this.tiles[layer][row][col] = 128;
                        break;
                     }
                     case 108:
                        this.add(new Mover(layer, row, col, TileTypes.table[this.tiles[layer][row][col]][1]));
                        this.tiles[layer][row][col] = 128;
                        break;
                     default:
                        break;
                     }
                  }
               }
            }
         }

         // Shading runs only after every layer is read, because each cell's shade depends on the
         // cell below it; the empty added layers are shaded too.
         for(int layer = 0; layer < this.layers; ++layer) {
            for(int row = 0; row < this.height; ++row) {
               for(int col = 0; col < this.width; ++col) {
                  this.updateShading(layer, row, col);
               }
            }
         }

         // Items queued by add above wait in pendingAdditions until the flush at the end of load.
         this.entities = new Vector();
         // Each marker is a length byte, that many name bytes, then col, row and layer, the
         // reverse of Point's argument order; the name uses the platform's default charset.
         byte markerCount = stream.readByte();
         Hashtable markers = new Hashtable(markerCount);

         for(int i = 0; i < markerCount; ++i) {
            byte[] nameBytes = new byte[stream.readByte()];
            stream.read(nameBytes);
            String name = new String(nameBytes);
            byte col = stream.readByte();
            byte row = stream.readByte();
            byte layer = stream.readByte();
            markers.put(name, new Point(layer, row, col));
         }

         // Entities are flushed and sorted before the markers are applied; the second flush and
         // sort take in anything queued meanwhile, so the list is sorted before the first update.
         this.flushAdditions();
         this.sortEntities();
         Markers.apply(markers);
         this.flushAdditions();
         this.sortEntities();
      } catch (IOException e) {
         // Any read failure becomes an unchecked exception with no message, leaving the level
         // partly built.
         throw new RuntimeException();
      }
   }

   public final void updateShading(Point point) {
      this.updateShading(point.layer, point.row, point.col);
   }

   /**
    * Clears the shade bits (mask -1793 keeps everything but 0x700) and sets a shade from 0 to 7
    * into them. Types 37 to 39 and 125 to 127 get 7; other solid types get 1. Empty cells, types
    * 11 and 12, and types whose table column 2 is 2 take their shade from the type directly below.
    * For example, a cell over type 14 gets 0x400, which is shade 4.
    */
   public final void updateShading(int layer, int row, int col) {
      short tile = (short)(this.tiles[layer][row][col] & -1793);
      boolean shadeFromBelow = false;
      if((tile & 127) != 0) {
         switch(tile & 127) {
         case 11:
         case 12:
            shadeFromBelow = true;
            break;
         case 37:
         case 38:
         case 39:
         case 125:
         case 126:
         case 127:
            this.tiles[layer][row][col] = (short)(tile | 1792);
            break;
         default:
            if(TileTypes.table[tile & 127][2] != 2) {
               this.tiles[layer][row][col] = (short)(tile | 256);
               break;
            }
            shadeFromBelow = true;
            break;
         }
      } else {
         shadeFromBelow = true;
      }

      // The shade depends on the type of the cell below; on layer 0 there is no cell below, so the
      // cell gets shade 6.
      if(shadeFromBelow) {
         if(layer > 0) {
            switch(this.tiles[layer - 1][row][col] & 127) {
            case 0:
            case 18:
            case 23:
            case 127:
               this.tiles[layer][row][col] = (short)(tile | 1536);
               return;
            case 13:
            case 69:
            case 73:
            case 76:
               this.tiles[layer][row][col] = (short)(tile | 1280);
               return;
            case 14:
            case 68:
            case 72:
            case 75:
               this.tiles[layer][row][col] = (short)(tile | 1024);
               return;
            case 15:
            case 74:
            case 78:
               this.tiles[layer][row][col] = (short)(tile | 512);
               return;
            case 16:
            case 77:
            case 79:
               this.tiles[layer][row][col] = (short)(tile | 768);
               return;
            case 20:
               this.tiles[layer][row][col] = (short)(tile | 1792);
               return;
            default:
               if(TileTypes.table[this.tiles[layer - 1][row][col] & 127][2] == 2) {
                  this.tiles[layer][row][col] = (short)(tile | 1536);
                  return;
               }

               // Any other type below leaves the cell with shade 0.
               this.tiles[layer][row][col] = tile;
               return;
            }
         }

         this.tiles[layer][row][col] = (short)(tile | 1536);
      }
   }

   /**
    * Only an occupied cell can hold entities. The search starts at the first entity at the point,
    * scans forward through the entities at that point, and returns the first Mover, looking
    * through a Shadow to its target. It reads HG.level's list, while the flag is read from this
    * level.
    */
   public final Mover findMover(Point point) {
      if((this.tiles[point.layer][point.row][point.col] & 128) != 0) {
         int index = HG.level.findEntityIndex(point);
         int size = HG.level.entities.size();
         for(; index < size; ++index) {
            Entity entity = (Entity)HG.level.entities.elementAt(index);
            // The list is sorted, so the first entity at a different position ends the run of
            // entities at the point.
            if(!point.equals(entity.getPosition())) {
               return null;
            }

            if(entity instanceof Shadow) {
               entity = ((Shadow)entity).target;
            }

            if(entity instanceof Mover) {
               return (Mover)entity;
            }
         }
      }

      return null;
   }

   /**
    * Same scan as findMover, but it returns the first Lever, looking through Shadows to their
    * targets.
    */
   public final Lever findLever(Point point) {
      if((this.tiles[point.layer][point.row][point.col] & 128) != 0) {
         int index = HG.level.findEntityIndex(point);
         int size = HG.level.entities.size();
         for(; index < size; ++index) {
            Entity entity = (Entity)HG.level.entities.elementAt(index);
            if(!point.equals(entity.getPosition())) {
               return null;
            }

            if(entity instanceof Shadow) {
               entity = ((Shadow)entity).target;
            }

            if(entity instanceof Lever) {
               return (Lever)entity;
            }
         }
      }

      return null;
   }

   // binary search over the sorted entity list for the first entity at the point
   public final int findEntityIndex(Point point) {
      // Callers check the position of the entity at the returned index, because when nothing is at
      // the point it is only the closest index, clamped to size - 1.
      int size = this.entities.size();
      int low = 0;
      int key = this.sortKey(point);
      int mid = 0;
      int half;

      // Halves the span each pass. When the middle key is below the target, low moves just past it
      // (plus one for odd spans) and half is clamped so mid stays below size. For keys [3, 5, 5,
      // 9] and target 5: span 4, half 2, mid 2 matches at once.
      for(int span = size; span >= 0; span = half) {
         half = span / 2;
         mid = low + half;
         int midKey = this.sortKey(((Entity)this.entities.elementAt(mid)).getPosition());
         if(key == midKey) {
            break;
         }

         if(midKey < key && (low = mid + span % 2) + half >= size) {
            half = size - low - 1;
         }

         if(span <= 0) {
            break;
         }
      }

      // The search can stop on any of several equal entries, so it steps back up to two places. In
      // the example above, index 1 also holds key 5 and index 0 does not, so it returns 1.
      if(mid > 0 && ((Entity)this.entities.elementAt(mid - 1)).getPosition().equals(point)) {
         if(mid > 1 && ((Entity)this.entities.elementAt(mid - 2)).getPosition().equals(point)) {
            return mid - 2;
         }
         return mid - 1;
      }

      return Math.min(mid, size - 1);
   }

   /**
    * Clears the occupied flag (mask -129) only if no other entity still covers the point; Props
    * are matched by their exact position, and other entities through occupies.
    */
   public final void releaseTile(Point point, Entity entity) {
      for(int i = this.entities.size() - 1; i >= 0; --i) {
         Entity other;
         if((other = (Entity)this.entities.elementAt(i)) != entity) {
            if(other instanceof Prop) {
               if(((Prop)other).position.equals(point)) {
                  return;
               }
            } else if(other.occupies(point)) {
               return;
            }
         }
      }

      this.maskFlags(point, (short)-129);
   }

   /**
    * Marks the list dirty so the next sortEntities runs.
    */
   public final void occupyTile(Point point) {
      this.setFlags(point, (short)128);
      this.dirty = true;
   }

   /**
    * Drops the column's layer 0 and moves every layer above it down one. The top layer keeps its
    * old contents, minus the occupied flag. Props and Shadows in the column at any layer follow
    * through translate(-1, 0, 0). Shading is not recomputed here.
    */
   public final void shiftColumnDown(Point point) {
      for(int i = 0; i < this.layers - 1; ++i) {
         this.tiles[i][point.row][point.col] = this.tiles[i + 1][point.row][point.col];
      }

      this.tiles[this.layers - 1][point.row][point.col] = (short)(this.tiles[this.layers - 2][point.row][point.col] & -129);

      for(int i = this.entities.size() - 1; i >= 0; --i) {
         Entity entity;
         if((entity = (Entity)this.entities.elementAt(i)) instanceof Prop) {
            Prop prop;
            if((prop = (Prop)entity).position.isAt(point.col, point.row)) {
               prop.position.translate(-1, 0, 0);
            }
         } else {
            Shadow shadow;
            if(entity instanceof Shadow && (shadow = (Shadow)entity).position.isAt(point.col, point.row)) {
               shadow.position.translate(-1, 0, 0);
            }
         }
      }
   }

   /**
    * Mirror of shiftColumnDown: every layer moves up one and layer 0 keeps its old contents
    * without the occupied flag. If that copy is type 28, it becomes type 30 with its flags kept,
    * because -128 masks only the type bits.
    */
   public final void shiftColumnUp(Point point) {
      for(int i = this.layers - 1; i > 0; --i) {
         this.tiles[i][point.row][point.col] = this.tiles[i - 1][point.row][point.col];
      }

      this.tiles[0][point.row][point.col] = (short)(this.tiles[1][point.row][point.col] & -129);
      if((this.tiles[0][point.row][point.col] & 127) == 28) {
         this.tiles[0][point.row][point.col] = (short)(this.tiles[0][point.row][point.col] & -128 | 30);
      }

      for(int i = this.entities.size() - 1; i >= 0; --i) {
         Entity entity;
         if((entity = (Entity)this.entities.elementAt(i)) instanceof Prop) {
            Prop prop;
            if((prop = (Prop)entity).position.isAt(point.col, point.row)) {
               prop.position.translate(1, 0, 0);
            }
         } else {
            Shadow shadow;
            if(entity instanceof Shadow && (shadow = (Shadow)entity).position.isAt(point.col, point.row)) {
               shadow.position.translate(1, 0, 0);
            }
         }
      }
   }

   /**
    * Runs in this order: evaluate scripts, update updatables, activate scheduled tickables, flush
    * removals then additions, sort, and finally process drops. The list loops run back to front.
    */
   public final void update() {
      if(this.entities == null) {
         return;
      }

      if(this.scripts != null) {
         for(int i = this.scripts.size() - 1; i >= 0; --i) {
            ((Script)this.scripts.elementAt(i)).evaluate();
         }
      }

      for(int i = this.updatables.size() - 1; i >= 0; --i) {
         ((Updatable)this.updatables.elementAt(i)).update();
      }

      // Activations may move entities, so the list is marked dirty to force the sort below.
      if(this.pendingTickables.size() > 0) {
         this.dirty = true;
      }

      for(int i = this.pendingTickables.size() - 1; i >= 0; --i) {
         Tickable tickable;
         if((tickable = (Tickable)this.pendingTickables.elementAt(i)) instanceof Mover) {
            // Each Mover's Placement is recorded before it activates, so its cell can be rechecked
            // once the queues are flushed.
            this.drops.addElement(new Placement((Mover)tickable));
         }

         tickable.activate();
         this.pendingTickables.removeElementAt(i);
      }

      this.flushRemovals();
      this.flushAdditions();
      this.sortEntities();

      // For each drop, the template first tries to launch. Then every resting Mover at the
      // recorded cell, and at the cell one layer above it, gets a tryLaunch. Shadows are looked
      // through to their targets.
      for(int i = this.drops.size() - 1; i >= 0; --i) {
         Placement drop;
         (drop = (Placement)this.drops.elementAt(i)).template.tryLaunch();
         if((this.getTile(drop.position) & 128) != 0) {
            Entity entity;
            for(int index = this.findEntityIndex(drop.position); index < this.entities.size() && (entity = (Entity)this.entities.elementAt(index)).getPosition().equals(drop.position); ++index) {
               if(entity instanceof Shadow) {
                  entity = ((Shadow)entity).target;
               }

               if(entity instanceof Mover && !((Mover)entity).isMoving()) {
                  ((Mover)entity).tryLaunch();
               }
            }
         }

         // This changes the drop's own point, which the drop is removed straight after.
         drop.position.layer++;
         if((this.getTile(drop.position) & 128) != 0) {
            Entity entity;
            for(int index = this.findEntityIndex(drop.position); index < this.entities.size() && (entity = (Entity)this.entities.elementAt(index)).getPosition().equals(drop.position); ++index) {
               if(entity instanceof Shadow) {
                  entity = ((Shadow)entity).target;
               }

               if(entity instanceof Mover && !((Mover)entity).isMoving()) {
                  ((Mover)entity).tryLaunch();
               }
            }
         }

         this.drops.removeElementAt(i);
      }
   }

   /**
    * Runs back to front. An Entity joins the list only if it is not already there; a Prop is
    * reset, and the entity's cell gets the occupied flag. Updatable, Script and Placement items go
    * into their own lists with no duplicate check, and one item can land in several lists.
    */
   public final void flushAdditions() {
      for(int i = this.pendingAdditions.size() - 1; i >= 0; --i) {
         Object item;
         if((item = this.pendingAdditions.elementAt(i)) instanceof Entity && !this.entities.contains(item)) {
            this.entities.addElement(item);
            if(item instanceof Prop) {
               ((Prop)item).reset();
            }

            this.occupyTile(((Entity)item).getPosition());
            this.dirty = true;
         }

         if(item instanceof Updatable) {
            this.updatables.addElement(item);
         }

         if(item instanceof Script) {
            this.scripts.addElement(item);
         }

         if(item instanceof Placement) {
            this.drops.addElement(item);
         }

         this.pendingAdditions.removeElementAt(i);
      }
   }

   /**
    * The position is read before the entity leaves the list. The occupied flag is released only
    * when that position is inside the grid, since releaseTile indexes tiles directly.
    */
   public final void flushRemovals() {
      for(int i = this.pendingRemovals.size() - 1; i >= 0; --i) {
         Object item;
         if((item = this.pendingRemovals.elementAt(i)) instanceof Entity) {
            Point position = ((Entity)item).getPosition();
            this.entities.removeElement(item);
            if(this.isInside(position)) {
               this.releaseTile(position, (Entity)item);
            }

            this.dirty = true;
         }

         if(item instanceof Updatable) {
            this.updatables.removeElement(item);
         }

         if(item instanceof Script) {
            this.scripts.removeElement(item);
         }

         this.pendingRemovals.removeElementAt(i);
      }
   }

   // entities are kept ordered by row, then layer, then column
   private int sortKey(Point point) {
      // Width 7 and 5 layers: layer 2, row 1, col 3 gives 3 + 7 * (2 + 5 * 1) = 52.
      return point.col + this.width * (point.layer + this.layers * point.row);
   }

   /**
    * Insertion sort working from the back, so everything after index i is already sorted. lowest
    * is that suffix's smallest key; an entry with a smaller key is already in place. Any other
    * entry moves forward past smaller keys, and past equal keys of lower solidity. For keys [9, 4,
    * 7], 9 is shifted past both and the list becomes [4, 7, 9].
    */
   public final void sortEntities() {
      if(!this.dirty) {
         return;
      }

      int lowest = Integer.MAX_VALUE;

      for(int i = this.entities.size() - 1; i >= 0; --i) {
         Entity entity = (Entity)this.entities.elementAt(i);
         int key;
         if((key = this.sortKey(entity.getPosition())) >= lowest) {
            int j = i + 1;
            int order = entity.getSolidity();
            for(; j < this.entities.size(); ++j) {
               Entity next = (Entity)this.entities.elementAt(j);
               int nextKey;
               if((nextKey = this.sortKey(next.getPosition())) < key) {
                  this.entities.setElementAt(next, j - 1);
               } else {
                  if(nextKey != key || next.getSolidity() >= order) {
                     break;
                  }

                  this.entities.setElementAt(next, j - 1);
               }
            }

            this.entities.setElementAt(entity, j - 1);
         } else {
            lowest = key;
         }
      }

      // Clearing the flag keeps later calls free until something changes the list again.
      this.dirty = false;
   }

   public final void add(Object item) {
      // Nothing takes effect until the next flushAdditions.
      this.pendingAdditions.addElement(item);
   }

   /**
    * Also withdrawn from the pending additions, so an item added and then removed before the next
    * flush is not added.
    */
   public final void remove(Object item) {
      this.pendingRemovals.addElement(item);
      this.pendingAdditions.removeElement(item);
   }

   /**
    * Activated at the next update, in back-to-front order.
    */
   public final void schedule(Tickable tickable) {
      this.pendingTickables.addElement(tickable);
   }

   public final short getTile(Point point) {
      return this.tiles[point.layer][point.row][point.col];
   }

   public final short getTile(int layer, int row, int col) {
      return this.tiles[layer][row][col];
   }

   public final void setFlags(Point point, short flags) {
      // ORs flags in; occupyTile uses 128.
      this.tiles[point.layer][point.row][point.col] |= flags;
   }

   public final void maskFlags(Point point, short mask) {
      // ANDs the cell with the mask, so the mask's cleared bits are the flags removed; -129
      // removes only 0x80.
      this.tiles[point.layer][point.row][point.col] &= mask;
   }

   public final boolean isInside(Point point) {
      if(point.layer >= 0 && point.layer < this.layers && point.row >= 0 && point.row < this.height && point.col >= 0 && point.col < this.width) {
         return true;
      }
      return false;
   }

   /**
    * Returns the selectable actor at the column and row on the highest layer, or null if there is
    * none. A tie on layer keeps the entity later in the list, because the loop runs backwards and
    * replaces only on a strictly higher layer.
    */
   public final Actor findActorAt(int col, int row) {
      Actor found = null;

      for(int i = this.entities.size() - 1; i >= 0; --i) {
         Entity entity;
         Actor actor;
         if((entity = (Entity)this.entities.elementAt(i)) instanceof Actor && (actor = (Actor)entity).isSelectable() && actor.position.isAt(col, row)
               && (found == null || actor.position.layer > found.position.layer)) {
            found = actor;
         }
      }

      return found;
   }

   /**
    * Cells are 48 pixels wide and rows 40 deep, and each layer is drawn 20 pixels higher. The
    * origin puts the camera's cell at screen centre, less the camera offset. With screen width
    * 240, column 2 and offset 0, originX is 144 - 96 = 48, so column 2 is drawn at x 144.
    */
   public final void paint(Graphics graphics, Camera camera) {
      boolean shadesEnabled = HG.slotValue(HG.SHADING) != 0;
      int column = camera.getColumn();
      int row = camera.getRow();
      int originX = (48 + Gfx.screenWidth) / 2 - column * 48 - camera.getOffsetX();
      int originY = 40 + Gfx.screenHeight / 2 - row * 40 - camera.getOffsetY();
      boolean cursorVisible = camera.isCursorVisible();
      int cursorLayer = camera.getCursorLayer();
      // A cursor layer of -1 selects the highest non-empty layer in the camera's cell, falling
      // back to layer 0.
      if(cursorVisible && cursorLayer == -1 && column >= 0 && column < this.width && row >= 0 && row < this.height) {
         for(cursorLayer = this.layers - 1; cursorLayer > 0 && (this.tiles[cursorLayer][row][column] & 127) == 0; --cursorLayer) {
         }
      }

      // HG.world indexes BACKDROPS, so it must be 0, 1 or 2.
      int[] backdrop = BACKDROPS[HG.world];
      Gfx.clear(graphics, Gfx.color(backdrop[2]));
      Gfx.prepare(graphics);
      int skyBottom;
      // Sky and horizon are drawn only when the top border row sits below the screen's top edge.
      // The horizon tiles start at originX modulo the sprite width, so they scroll with the map.
      // With width 64 and originX 100, the first tile is at 36 - 64 = -28.
      if((skyBottom = originY - 40) > 0) {
         graphics.setColor(Gfx.color(backdrop[1]));
         graphics.fillRect(0, 0, Gfx.screenWidth, skyBottom);
         int tileWidth = Gfx.spriteWidth(backdrop[0]);
         int x;
         if((x = originX % tileWidth) != 0) {
            x = -tileWidth + x;
         }

         for(; x < Gfx.screenWidth; x += tileWidth) {
            Gfx.drawSprite(graphics, x, skyBottom, backdrop[0], 0, 36);
         }
      }

      int firstRow;
      // The drawn rows run past the visible ones by layers / 2 + 1. Lower rows hold raised layers
      // that can still reach the screen, since two layers of 20 pixels equal one 40-pixel row.
      // halfRow marks the rows near the top that are cut short below.
      int halfRow = (firstRow = row + (camera.getOffsetY() - Gfx.screenHeight / 2) / 40 - 1) + this.layers / 2;
      int lastRow;
      int rowEnd = Math.min((lastRow = row + (camera.getOffsetY() + Gfx.screenHeight / 2) / 40 + 1) + this.layers / 2 + 1, this.height + 1);
      int colStart = Math.max(-1, column + (camera.getOffsetX() - Gfx.screenWidth / 2) / 48 - 1);
      int colEnd = Math.min(this.width + 1, column + (camera.getOffsetX() + 24 + Gfx.screenWidth / 2) / 48 + 1);
      int fillX = originX + (Math.max(colStart, 0) - 1) * 48;
      int fillY = originY + (Math.max(firstRow, 0) - 1) * 40;
      int fillColumns = Math.min(colEnd, this.width - 1) - Math.max(colStart, 0);
      int fillRows = Math.min(lastRow, this.height - 1) - Math.max(firstRow, 0);
      graphics.setColor(0);
      // A black area is filled under the visible part of the grid before any tiles are drawn.
      graphics.fillRect(fillX, fillY, fillColumns * 48, fillRows * 40);
      Point point = new Point(0, 0, 0);

      // Rows -1 and height are border rows, and columns -1 and width are border columns drawn only
      // on layer 0.
      for(int r = firstRow; r < rowEnd; ++r) {
         if(r >= 0 && r < this.height) {
            point.row = r;
            int layerStart = 0;
            // Rows below the last visible one skip their low layers, two layers per row. Row
            // lastRow + 2 starts at layer 3.
            if(r > lastRow) {
               layerStart = (r - lastRow << 1) - 1;
            }

            int layerEnd = this.layers;
            // Rows near the top skip their high layers, which would be drawn above the screen. Row
            // firstRow draws layers 0 and 1 only.
            if(r < halfRow) {
               layerEnd = (r - firstRow << 1) + 2;
            }

            for(int layer = layerStart; layer < layerEnd; ++layer) {
               point.layer = layer;
               int y = originY + r * 40 - layer * 20;

               for(int col = colStart; col < colEnd; ++col) {
                  if(col >= 0 && col < this.width) {
                     int offset = this.tileOffsets[r][col];
                     short tile = this.tiles[layer][r][col];
                     int x = originX + col * 48;
                     // Hidden (0x800) and empty cells are skipped. An animated cell steps one
                     // frame per 150 units of HG.time, wrapping at the sprite's frame count.
                     if((tile & 2048) == 0 && (tile & 127) != 0) {
                        int frame = 0;
                        int sprite = TileTypes.table[tile & 127][1];
                        if((tile & 4096) != 0) {
                           frame = HG.time / 150 % Gfx.spriteInfo(sprite, 2);
                        }

                        Gfx.drawSprite(graphics, x, y - offset, sprite, frame, 40);
                        int shade;
                        if(shadesEnabled && offset == 0 && (shade = Overlays.shadeAt(layer, r, col)) != 0) {
                           Overlays.drawShade(graphics, x, y, shade);
                        }
                     }
                  } else if(layer == 0) {
                     if(col == -1) {
                        Gfx.drawSprite(graphics, originX + col * 48, y, 178, 0, 40);
                     } else if(col == this.width) {
                        Gfx.drawSprite(graphics, originX + col * 48, y, 179, 0, 40);
                     }
                  }
               }

               // Objects and the cursor are drawn in a second pass over the row's layer, so that
               // layer's tiles in the same row cannot cover them. The cursor sits one layer above
               // its cell and steps a frame every 200 units of HG.time.
               for(int col = colStart; col < colEnd; ++col) {
                  if(col >= 0 && col < this.width) {
                     point.col = col;
                     int offset = this.tileOffsets[r][col];
                     short tile = this.tiles[layer][r][col];
                     int x = originX + col * 48;
                     if((tile & 128) != 0) {
                        Overlays.drawObjects(graphics, x, y - offset, point);
                     }

                     if(cursorVisible && column == col && row == r && cursorLayer == layer) {
                        Gfx.drawSprite(graphics, x, originY + r * 40 - (cursorLayer + 1) * 20, 239, HG.time / 200 % Gfx.spriteInfo(239, 2), 40);
                     }
                  }
               }
            }
         } else if(r == -1) {
            int y = originY + r * 40;

            for(int col = colStart; col < colEnd; ++col) {
               int x = originX + col * 48;
               if(col == -1) {
                  Gfx.drawSprite(graphics, x, y, 181, 0, 40);
               } else if(col == this.width) {
                  Gfx.drawSprite(graphics, x, y, 182, 0, 40);
               } else {
                  Gfx.drawSprite(graphics, x, y, 180, 0, 40);
               }
            }
         } else if(r == this.height) {
            int y = originY + r * 40;

            for(int col = colStart; col < colEnd; ++col) {
               int x = originX + col * 48;
               if(col == -1) {
                  Gfx.drawSprite(graphics, x, y, 176, 0, 40);
               } else if(col == this.width) {
                  Gfx.drawSprite(graphics, x, y, 177, 0, 40);
               } else {
                  Gfx.drawSprite(graphics, x, y, 175, 0, 40);
               }
            }
         }
      }
   }

   // sums the weight of the props stacked from the point upwards through empty, occupied cells
   public final int stackWeight(Point point) {
      // resume is the index where the previous layer's run ended; each higher layer has larger
      // keys, so its search starts there.
      int total = 0;
      int resume = -1;
      Point probe = new Point(point);

      // Climbing stops at the first layer whose cell has a tile type or lacks the occupied flag.
      for(int layer = point.layer; layer < this.layers && (this.tiles[layer][point.row][point.col] & 127) == 0 && (this.tiles[layer][point.row][point.col] & 128) != 0; ++layer) {
         boolean found = false;
         probe.layer = layer;
         int size = this.entities.size();
         int low = resume < 0 ? 0 : resume;
         int key = this.sortKey(probe);
         int mid = 0;
         int half;

         // Same halving search as findEntityIndex, limited to entries from low onwards.
         for(int span = size - low; span >= 0; span = half) {
            half = span / 2;
            mid = low + half;
            int midKey = this.sortKey(((Entity)this.entities.elementAt(mid)).getPosition());
            if(key == midKey) {
               break;
            }

            if(midKey < key && (low = mid + span % 2) + half >= size) {
               half = size - low - 1;
            }

            if(span <= 0) {
               break;
            }
         }

         // Unlike findEntityIndex, this steps back at most one entry.
         int index = mid > 0 && ((Entity)this.entities.elementAt(mid - 1)).getPosition().equals(probe) ? Math.max(0, mid - 1)
               : Math.min(mid, size - 1);
         int count = this.entities.size();

         for(; index < count; ++index) {
            Entity entity;
            if(!(entity = (Entity)this.entities.elementAt(index)).getPosition().equals(probe)) {
               resume = index;
               break;
            }

            // Adds the layer field of Props that are neither Shadows nor animating Movers.
            if(!(entity instanceof Shadow) && entity instanceof Prop && (!(entity instanceof Mover) || !((Mover)entity).isAnimating())) {
               total += ((Prop)entity).layer;
               found = true;
            }
         }

         // A layer with no counted prop ends the stack, and the total so far is returned.
         if(!found) {
            return total;
         }
      }

      return total;
   }

   /**
    * Goal 0 needs every non-Collectible actor to stand still on a tile of type 81; an empty actors
    * list counts as complete. Goals 1 and 2 depend only on HG.goalReached, and any other goal type
    * is never complete.
    */
   public final boolean isComplete() {
      switch(HG.goalType) {
      case 0:
         for(int i = this.actors.size() - 1; i >= 0; --i) {
            Actor actor;
            if(!((actor = (Actor)this.actors.elementAt(i)) instanceof Collectible)) {
               if((this.getTile(actor.position) & 127) != 81) {
                  return false;
               }

               if(actor.isMoving()) {
                  return false;
               }
            }
         }

         return true;
      case 1:
         return HG.goalReached;
      case 2:
         return HG.goalReached;
      default:
         return false;
      }
   }

   /**
    * Reports whether any entity in the cell below, looking through Shadows, is a Prop whose
    * priorityFor the actor is 1 or 2. The caller's point is lowered one layer during the search
    * and restored before returning. point.layer must be at least 1, or the tile read fails.
    */
   public final boolean hasContactBelow(Point point, Actor actor) {
      int below = this.tiles[point.layer - 1][point.row][point.col] & 128;
      boolean touching = false;
      --point.layer;
      if(below != 0) {
         int index = HG.level.findEntityIndex(point);
         int size = HG.level.entities.size();
         for(; index < size; ++index) {
            Entity entity = (Entity)HG.level.entities.elementAt(index);
            if(!point.equals(entity.getPosition())) {
               break;
            }

            if(entity instanceof Shadow) {
               entity = ((Shadow)entity).target;
            }

            int contact;
            if(entity instanceof Prop && ((contact = ((Prop)entity).priorityFor(actor)) == 2 || contact == 1)) {
               touching = true;
            }
         }
      }

      ++point.layer;
      return touching;
   }
}

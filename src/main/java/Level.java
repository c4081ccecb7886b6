/*
 * Turns a level's text resource into a tile layer and a table of actors, and looks up texts by
 * group and index. load reads the level file and splits it into records. prepare then walks them,
 * so prepare needs load first. It sets the layer's view size, tile images and map rows and the
 * level's camera and ground fields, and makes one Actor per actor record at the index its id
 * gives. loadText must come before getText. The layer's image exists only after createView renders
 * the tiles seen from a point.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A level read from /levelN.txt, one record a line, fields split by '|':
 * view|width|height, camera|x|y, ground|row, tiles|size|image..., row|tile digits (one line a
 * map row) and actor|id|animation... (frames of an animation split by ','). Texts come from
 * /text.txt, one a line: group|index|text.
 */
public final class Level {
    public Layer[] layers;
    /**
     * Indexed by actor id; ids that no record names stay null.
     */
    public Actor[] objects = new Actor[ 0 ];
    public int cameraX;
    public int cameraY;
    public int groundRow;
    private String[] records;
    private String[] texts;
    private Object attachedA;
    private Object attachedB;
    private int flags;

    public Level( final boolean unused ) {
    }

    public final void load( final int id ) {
        this.records = GameUtil.split( GameUtil.decodeText( GameUtil.readFile( "/level" + id + ".txt" ) ), '\n' );
    }

    // Builds the layer and the actors from the records.
    public final void prepare() {
        final Layer layer = new Layer();
        this.layers = new Layer[] { layer };
        String map = "";
        for ( int i = 0; i < this.records.length; ++i ) {
            // trim drops stray spaces and a carriage return. An empty or unknown kind matches no
            // branch and the record is skipped.
            final String[] fields = GameUtil.split( this.records[ i ].trim(), '|' );
            final String kind = fields[ 0 ];
            if ( kind.equals( "view" ) ) {
                layer.viewWidth = Integer.parseInt( fields[ 1 ] );
                layer.viewHeight = Integer.parseInt( fields[ 2 ] );
            } else if ( kind.equals( "camera" ) ) {
                this.cameraX = Integer.parseInt( fields[ 1 ] );
                this.cameraY = Integer.parseInt( fields[ 2 ] );
            } else if ( kind.equals( "ground" ) ) {
                this.groundRow = Integer.parseInt( fields[ 1 ] );
            } else if ( kind.equals( "tiles" ) ) {
                layer.tileSize = Integer.parseInt( fields[ 1 ] );
                layer.tiles = loadImages( fields, 2, fields.length );
            } else if ( kind.equals( "row" ) ) {
                // A '|' follows each row, so the final split gives one extra empty entry: rows ab
                // and cd give ab, cd and "".
                map += fields[ 1 ] + "|";
            } else if ( kind.equals( "actor" ) ) {
                final int id = Integer.parseInt( fields[ 1 ] );
                // Each field after the id is one animation, and its comma-separated paths are its
                // frames: actor|3|a,b|c gives animation 0 with two frames and animation 1 with
                // one.
                final Image[][] animations = new Image[ fields.length - 2 ][];
                for ( int j = 0; j < animations.length; ++j ) {
                    final String[] frames = GameUtil.split( fields[ j + 2 ], ',' );
                    animations[ j ] = loadImages( frames, 0, frames.length );
                }
                // The table grows to id + 1 on demand, so ids may come in any order; a repeated id
                // replaces the earlier actor.
                if ( id >= this.objects.length ) {
                    final Actor[] grown = new Actor[ id + 1 ];
                    System.arraycopy( this.objects, 0, grown, 0, this.objects.length );
                    this.objects = grown;
                }
                this.objects[ id ] = new Actor( animations );
            }
        }
        layer.map = GameUtil.split( map, '|' );
    }

    private static Image[] loadImages( final String[] paths, final int from, final int to ) {
        final Image[] images = new Image[ to - from ];
        for ( int i = from; i < to; ++i ) {
            // A path that names no resource leaves a null image in that place.
            images[ i - from ] = GameUtil.loadImage( paths[ i ] );
        }
        return images;
    }

    public final void attach( final Object a, final Object b ) {
        this.attachedA = a;
        this.attachedB = b;
    }

    public final void setFlags( final int flags ) {
        this.flags = flags;
    }

    public final void loadText() {
        this.texts = GameUtil.split( GameUtil.decodeText( GameUtil.readFile( "/text.txt" ) ), '\n' );
    }

    public final String getText( final int group, final int index ) {
        // The key ends with '|', so group 1 index 2 does not match a line for index 23. The first
        // matching line wins, and no match gives the empty string.
        final String key = group + "|" + index + "|";
        for ( int i = 0; i < this.texts.length; ++i ) {
            if ( this.texts[ i ].startsWith( key ) ) {
                return this.texts[ i ].substring( key.length() ).trim();
            }
        }
        return "";
    }

    /**
     * A tile layer: map rows of tile digits over square tiles.
     */
    public static final class Layer {
        public Image image;
        private Image[] tiles;
        private String[] map;
        private int tileSize;
        private int viewWidth;
        private int viewHeight;

        // Renders what is seen from (x, y) into image.
        public final void createView( final int x, final int y ) {
            // Each call makes a new mutable image and drops the previous view.
            this.image = Image.createImage( this.viewWidth, this.viewHeight );
            final Graphics g = this.image.getGraphics();
            // Starts at the row and column holding (x, y) and stops at the map's end or past the
            // view's far edge. Example: tile size 16 and x 20 start at column 1, drawn at 16 - 20
            // = -4.
            for ( int row = y / this.tileSize; row < this.map.length && row * this.tileSize < y + this.viewHeight; ++row ) {
                for ( int column = x / this.tileSize; column < this.map[ row ].length() && column * this.tileSize < x + this.viewWidth; ++column ) {
                    // The map character minus '0' is the tile index, so '3' picks tiles[3].
                    g.drawImage( this.tiles[ this.map[ row ].charAt( column ) - '0' ], column * this.tileSize - x, row * this.tileSize - y, Graphics.TOP | Graphics.LEFT );
                }
            }
        }
    }
}

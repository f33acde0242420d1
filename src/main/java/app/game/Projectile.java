/*
 * Moves at a velocity picked by kind from the inherited direction tables, starting 32767 units off
 * the given y. On any hit it hands itself back to its owner layer.
 */
package app.game;

public final class Projectile
	extends Actor {

	public int kind;
	public SpriteLayer owner;
	
	public Projectile(SpriteLayer owner) {
		this.owner = owner;
	}
	
	public final void spawn(int x, int y, int kind) {
		super.init(x, y + 32767, 196608, 196608, dirDx[kind], dirDy[kind]);
		this.kind = kind;
	}
	
	public final void onHit(CollisionResolver actor) {	
		owner.release(this);
	}
}

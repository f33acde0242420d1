/*
 * Falls from above the board at a fixed speed until it is hit. onHit stops it and sets lifetime to
 * 8, and tick asks the owner layer to remove it once that count reaches -1.
 */
package app.game;

public final class Effect
	extends Actor {

	public boolean alive;
	public int lifetime;
	public SpriteLayer owner;

	public Effect(SpriteLayer owner) {
		this.owner = owner;
	}
	
	public final void launch(int x) {
		super.init(x, -294912, 229376, 229376, 0, 524288);
		alive = false;
		lifetime = -2;
	}
	
	public final void onHit(CollisionResolver hit) {
		alive = true;
		active = false;
		velY = 0;
		lifetime = 8;
	}
	
	public final void tick() {
		if (--lifetime == -1 && alive)
			owner.scheduleRemoval(this);
	}
}

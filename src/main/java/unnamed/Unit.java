/*
 * Holds one map unit's position, facing and movement state, and computes its attack power from a
 * general's stats. setCombatants stores attacker and defender in static fields shared by every
 * Unit, so it must run before computeDamage reads them. The four move methods shift the unit's
 * bits in a byte grid by one cell and set its direction (0 up, 1 down, 2 left, 3 right).
 */
package unnamed;

/**
 * 单位类
 */
public final class Unit {
	public Position position; //单位位置
	public byte strategy; //当前可用攻击手段
	public short power; //破坏力
	public byte direction; //面向方向
	public byte rank; //职阶
	public byte moveRange; //移动力
	public boolean moved = false; //是否已经移动
	public boolean active = true; //单位是否生存
	public static General attacker; //攻击方
	public static byte attackBonus; //攻方修正值
	public static General defender; //防守方

	/**
	 * 计算伤害
	 * @param oneGeneral true使用攻击方数据, false使用防守方数据
	 */
	public final void computeDamage(boolean oneGeneral) {
		General g = null;
		if (oneGeneral) {
			g = attacker;
		} else {
			g = defender;
		}
		if (strategy == 0) {
			// Strategy 0 adds the weapon bonus as a percentage, so attack 80 with bonus 25 gives
			// 100. Strategies 2 and 3 give three fifths, so 80 becomes 48, and any other value
			// leaves power unchanged.
			power = (short) (g.attack + g.attack * Resources.getEquipment(g.weaponId).bonus / 100);
		} else if (strategy == 1) {
			power = g.attack;
		} else if ((strategy == 2) || (strategy == 3)) {
			power = (short) (g.attack * 3 / 5);
		}
		if (strategy == 0)
			Resources.getEquipment(g.armorId);
	}
	
	/**
	 * 设置攻击双方参数
	 */
	public static final void setCombatants(General attacker, General defender) {
		Unit.attacker = attacker;
		// Integer division, so intelligence 90 gives 11.
		attackBonus = (byte) (Unit.attacker.intelligence * 13 / 100);
		Unit.defender = defender;
	}
	
	/**
	 * 移动操作
	 */
	public final void moveUp(byte[][] data) {
		// Bits outside 50 (0x32) move with the unit and bits inside it stay in the cell: a cell of
		// 0x47 keeps 0x02 and carries 0x45, which is OR-merged into the target. The target cell
		// must lie inside data.
		byte temp = (byte) (data[position.y][position.x] & 0xFFFFFFCD);
		data[position.y][position.x] &= 50;
		position.y -= 1;
		direction = 0;
		data[position.y][position.x] |= temp;
	}

	public final void moveDown(byte[][] data) {
		byte temp = (byte) (data[position.y][position.x] & 0xFFFFFFCD);
		data[position.y][position.x] &= 50;
		position.y += 1;
		direction = 1;
		data[position.y][position.x] |= temp;
	}

	public final void moveLeft(byte[][] data) {
		byte temp = (byte) (data[position.y][position.x] & 0xFFFFFFCD);
		data[position.y][position.x] &= 50;
		position.x -= 1;
		direction = 2;
		data[position.y][position.x] |= temp;
	}

	public final void moveRight(byte[][] data) {
		byte temp = (byte) (data[position.y][position.x] & 0xFFFFFFCD);
		data[position.y][position.x] &= 50;
		position.x += 1;
		direction = 3;
		data[position.y][position.x] |= temp;
	}
}

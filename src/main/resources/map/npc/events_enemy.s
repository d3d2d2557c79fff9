// A wild beast on the map (map.addEnemy; EnemyNpc calls "main" when made and "touch" when it
// reaches the hero): touching it starts a battle against enemies 1 and 2 (of /data/enemy.db) on
// background 1, with no escape; beaten, it leaves the map.
function main
  initKSpriteX("/map/npc/events_enemy.png", "/map/npc/events_enemy.sprite")
  addToMap()

function touch
  main.enterBattleBy(1, 0, 1, false, false, 2, 1, 2)
  won = main.isWin()
  if won
    id = getId()
    map.delEnemy(id)
  end
  main.return()

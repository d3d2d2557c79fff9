// Test: the first map with the hero alone at column 4, row 30, beside the shopkeeper
// (/map/npc/menu_shop.s at column 5), with the bag /begin.s gives: 3 first-aid kits and a pistol.
// The tank "wolf" (120) stands at column 3.
function main
  map.loadMap("/map/start.map")
  map.appendActor(100)
  map.setPlayerTo(30, 4)
  map.appendTkActor(30, 3, 120)
  map.addGoods(3, 1, 0)
  map.addGoods(1, 2, 1)
  map.setMapShow()
  map.setControl(true)

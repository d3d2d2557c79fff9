// The second map's own script (/map/second.map), run by /map/npc/events_door.s with
// temp.loadMapScript: a mine marked by a target (until it blew up, label 21), an arrow at the way
// back, a hurt zone (the red tiles: 5 a step), a blow area (the orange tiles: sparks hurt the team
// where they land) and a wild beast (map enemy 22).
function main
  blown = event.getLabel(21)
  if blown == 0
    map.addScriptTile(6, 10, "/map/npc/events_mine.s")
    map.addTarget(22, 0, 6, 10)
  end
  map.addArrow(0, 3, 0)
  map.setHurtRegion(5, 10, 8, 8, 4)
  main.setBlowArea(10, 14, 14, 16, "second")
  map.addEnemy(18, 6, "/map/npc/events_enemy.s", 22)
  map.setMapShow()
  map.showMapName(40, "荒野")
  map.setControl(true)

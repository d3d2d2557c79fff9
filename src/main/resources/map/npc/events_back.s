// The way back (script cell of /map/second.map): the hero returns to the first map beside the
// way east, and the first map's own script sets it up again.
function main
  map.loadMap("/map/start.map")
  map.setPlayerTo(14, 25)
  map.linkTeamPos()
  map.setWindowPosition(80, 240)
  temp.loadMapScript("/map/start.s")

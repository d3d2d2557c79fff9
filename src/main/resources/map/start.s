// The first map's own script (/map/start.map), handed on to by /begin.s with temp.loadMapScript:
// it shows the map and gives the keys to the player, the camera following the hero.
function main
  map.setMapShow()
  map.setControl(true)

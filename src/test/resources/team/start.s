// Test: the first map as /begin.s and /map/start.s set it up, the hero alone at column 3, row 18,
// with the team's things of /map/npc/team_setup.s.
function main
  map.loadMap("/map/start.map")
  map.appendActor(100)
  map.setPlayerTo(18, 3)
  map.setMapShow()
  map.setControl(true)
  temp.toSubScript("/map/npc/team_setup.s")

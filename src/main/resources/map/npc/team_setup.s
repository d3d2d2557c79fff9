// The team's things on the first map (rows 17-22), run by /map/start.s with temp.toSubScript:
// the tank "wolf" (tank 120 of /regActor.s) at column 8, row 20, and three NPCs on row 18:
// Mary (NPC 61, team_mary.s) at column 4, the mechanic (NPC 62) at column 14, the officer
// (NPC 63) at column 18. Labels: 62 is 1 once the tank is placed, 61 once Mary has joined (the
// map script runs again each time the hero comes back).
function main
  placed = event.getLabel(62)
  if placed == 0
    map.appendTkActor(20, 8, 120)
    event.setLabel(1, 62)
  end
  joined = event.getLabel(61)
  if joined == 0
    map.addNpc(18, 4, "/map/npc/team_mary.s", 61)
  end
  map.addNpc(18, 14, "/map/npc/team_mechanic.s", 62)
  map.addNpc(18, 18, "/map/npc/team_officer.s", 63)
  temp.returnScript()

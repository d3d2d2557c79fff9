// Test: the map calls a script makes on the team, one entry each.
function hp
  map.resumeRoleHP()
function sx
  map.resumeTankSX(0)
function del
  map.delNpc(102, 1)
  map.delNpc(120, 2)
function park
  map.removeTeam(0)
function back
  map.addTeam(0)

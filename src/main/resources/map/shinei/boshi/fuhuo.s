// The revive script: BeginMidlet runs "main" after a lost battle started with a first value of 1
// (random encounters and enterBattle), before the map comes back. The party lives again.
function main
  reLivePlayer()
  repairAllTK()

// BattleJoinTest: a scripted battle (first value 1, the revive offer on), then its result.
// "win" fights two crawlers (enemy 2), "lose" the iron beast (enemy 3), "gap" the iron beast
// behind an empty position (-1), without the revive offer.
function win
  main.enterBattleBy(1, 0, 1, false, true, 2, 2, 2)
  won = main.isWin()
  result(won)

function lose
  main.enterBattleBy(1, 0, 1, false, true, 1, 3)
  won = main.isWin()
  result(won)

function gap
  main.enterBattleBy(1, 0, 1, false, false, 2, 3, -1)
  won = main.isWin()
  result(won)
